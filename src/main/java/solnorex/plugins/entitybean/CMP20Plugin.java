/*
 * Registers under the name "cmp20" and hands out, on each call, a new Entity20Table and new
 * settings panels.
 */
package solnorex.plugins.entitybean;

import solnorex.Plugin;
import solnorex.Solnorex;
import solnorex.Table;
import solnorex.swing.JColumnSettingsPanel;
import solnorex.swing.JTableSettingsPanel;

/**
 * Le plugin "cmp20": every table of the model as a CMP 2.0 entity bean.
 */
public class CMP20Plugin implements Plugin {
    private final Solnorex _solnorex;

    public CMP20Plugin(Solnorex solnorex) {
        _solnorex = solnorex;
    }

    public String getName() {
        return "cmp20";
    }

    public String getDisplayName() {
        return "CMP 2.0 Entity Beans";
    }

    public Table getTable(String name) {
        // The table lookup ignores case, and each call builds a fresh wrapper that reads its names
        // from Prefs when asked.
        return new Entity20Table(_solnorex.getTable(name));
    }

    public JColumnSettingsPanel getColumnSettingsPanel() {
        return new JCMP20ColumnSettingsPanel();
    }

    public JTableSettingsPanel getTableSettingsPanel() {
        return new JCMP20TableSettingsPanel();
    }
}
