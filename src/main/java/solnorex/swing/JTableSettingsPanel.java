package solnorex.swing;

import javax.swing.JPanel;

import solnorex.Table;

/**
 * Les réglages d'un plugin pour la table choisie.
 */
public abstract class JTableSettingsPanel extends JPanel {
    public abstract void setTable(Table table);
}
