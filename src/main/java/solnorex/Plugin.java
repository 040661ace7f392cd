package solnorex;

import solnorex.swing.JColumnSettingsPanel;
import solnorex.swing.JTableSettingsPanel;

/**
 * A generator plugin, e.g. "cmp20". It gives its own view of each table and, when it has
 * settings, the two panels shown in its tab.
 */
public interface Plugin {
    String getName();

    String getDisplayName();

    /** la vue du plugin sur la table de ce nom */
    Table getTable(String name);

    JColumnSettingsPanel getColumnSettingsPanel();

    JTableSettingsPanel getTableSettingsPanel();
}
