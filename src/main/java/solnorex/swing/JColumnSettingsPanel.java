package solnorex.swing;

import javax.swing.JPanel;

import solnorex.Column;
import solnorex.Table;

/**
 * Les réglages d'un plugin pour les colonnes choisies, which belong to the table set last.
 */
public abstract class JColumnSettingsPanel extends JPanel {
    protected Table _table;

    public void setTable(Table table) {
        _table = table;
    }

    public abstract void setColumns(Column[] columns);
}
