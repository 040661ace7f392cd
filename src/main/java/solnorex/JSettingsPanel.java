package solnorex;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import solnorex.swing.JColumnSettingsPanel;
import solnorex.swing.JTableSettingsPanel;

/**
 * Le contenu de l'onglet d'un plugin: its table panel above its column panel. The table chosen
 * is handed on as the plugin's own view of it.
 */
public class JSettingsPanel extends JPanel {
    private final Plugin _plugin;
    private final JColumnSettingsPanel _columnSettingsPanel;
    private final JTableSettingsPanel _tableSettingsPanel;

    public JSettingsPanel(Plugin plugin, JColumnSettingsPanel columnSettingsPanel, JTableSettingsPanel tableSettingsPanel) {
        super(new BorderLayout());
        _plugin = plugin;
        _columnSettingsPanel = columnSettingsPanel;
        _tableSettingsPanel = tableSettingsPanel;
        JPanel panels = new JPanel(new BorderLayout());
        panels.add(tableSettingsPanel, BorderLayout.NORTH);
        panels.add(columnSettingsPanel, BorderLayout.SOUTH);
        add(panels, BorderLayout.NORTH);
    }

    public void setColumns(Column[] columns) {
        _columnSettingsPanel.setColumns(columns);
    }

    public void setTable(Table table) {
        Table pluginTable = _plugin.getTable(table.getName());
        _tableSettingsPanel.setTable(pluginTable);
        _columnSettingsPanel.setTable(pluginTable);
    }
}
