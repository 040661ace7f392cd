/*
 * Builds one tab per plugin that supplies both a column settings panel and a table settings panel,
 * wrapping the pair in a JSettingsPanel. The wrappers are kept in a list, so later setColumns and
 * setTable calls reach every tab. The last table passed to setTable is remembered for getTable.
 */
package solnorex.swing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JTabbedPane;

import solnorex.Column;
import solnorex.JSettingsPanel;
import solnorex.Plugin;
import solnorex.Table;

import org.apache.log4j.Category;

public class JSettingsTabPane extends JTabbedPane {
    /**
     * Holds only the JSettingsPanel wrappers created in the constructor, in plugin iteration
     * order; both setters walk this list.
     */
    private final Collection _settingsPanels = new ArrayList();
    private Table _table;

   private static Category _log = Category.getInstance(JSettingsTabPane.class);

    public JSettingsTabPane(Collection plugins) {
        Iterator pluginIterator = plugins.iterator();
        while (pluginIterator.hasNext())
        {
            Plugin plugin = (Plugin) pluginIterator.next();
            JColumnSettingsPanel columnSettingsPanel = plugin.getColumnSettingsPanel();
            JTableSettingsPanel tableSettingsPanel   = plugin.getTableSettingsPanel();
            // A plugin missing either panel gets no tab and is left out of later column and table
            // updates.
            if ((columnSettingsPanel != null) && (tableSettingsPanel != null))
            {
                _log.debug(new StringBuffer("Plugin : ").append(plugin.getName()).append(" ").append(columnSettingsPanel.getName()).append(" ").append(tableSettingsPanel.getName()).toString());
                JSettingsPanel settingsPanel             = new JSettingsPanel(plugin, columnSettingsPanel, tableSettingsPanel);
                _settingsPanels.add(settingsPanel);
                // Tab title is the display name followed by the internal name in parentheses, e.g.
                // display name Entity and name cmp20 give "Entity (cmp20)".
                addTab(plugin.getDisplayName() + " (" + plugin.getName() + ")", settingsPanel);
            }
        }
    } // <init>()


    public void setColumns(Column[] columns) {
        Iterator i = _settingsPanels.iterator();
        while (i.hasNext())
        {
            JSettingsPanel settingsPanel = (JSettingsPanel)(i.next());
            settingsPanel.setColumns(columns);
        }
    }
  

    public void setTable(Table table) {
        // Stored before the loop, so getTable returns this table even when no tab exists.
        _table = table;
        Iterator i = _settingsPanels.iterator();
        while (i.hasNext())
        {
            JSettingsPanel settingsPanel = (JSettingsPanel)(i.next());
            settingsPanel.setTable(table);
            _log.debug(new StringBuffer("affectation table ").append(table.getName()).append(" class ").append(table.getClass()).append(" ").
                    append(settingsPanel.getName()).append(" ").toString());
        }
    }

    public Table getTable()
    {
        return _table;
    }
}
