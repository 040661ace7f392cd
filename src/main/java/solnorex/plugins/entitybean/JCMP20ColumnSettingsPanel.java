/*
 * Edits the cmp20 variable name of one column. setTable must be given an Entity20Table before
 * setColumns gets a non-empty array, because setColumns casts the inherited _table to build the
 * Entity20Column. Enter in the field and the Apply button share one listener.
 */
package solnorex.plugins.entitybean;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import solnorex.Column;
import solnorex.Prefs;
import solnorex.swing.JColumnSettingsPanel;

/**
 * Réglages cmp20 de la colonne: the variable name of the first column chosen, written to the
 * preferences on Apply (or Enter in the field).
 */
public class JCMP20ColumnSettingsPanel extends JColumnSettingsPanel {
    private Entity20Column _column;
    JTextField jTextVariableName = new JTextField(20);
    JButton jButtonApply = new JButton("Apply");

    public JCMP20ColumnSettingsPanel() {
        super();
        setLayout(new GridLayout(2, 2));
        setBorder(BorderFactory.createTitledBorder("Column"));
        add(new JLabel("Variable name"));
        add(jTextVariableName);
        add(new JLabel());
        add(jButtonApply);
        ActionListener apply = new JCMP20ColumnSettingsPanel_jButtonApply_actionAdapter(this);
        jTextVariableName.addActionListener(apply);
        jButtonApply.addActionListener(apply);
        // With zero columns no cast is made and no wrapper is built, so the panel starts with the
        // field empty and both controls disabled.
        setColumns(new Column[0]);
    }

    public void setColumns(Column[] columns) {
        // Only the first column chosen is edited. Choosing three columns shows and writes the name
        // of the first.
        _column = columns.length == 0 ? null : new Entity20Column((Entity20Table) _table, columns[0]);
        jTextVariableName.setText(_column == null ? "" : _column.getVariableName());
        jTextVariableName.setEnabled(_column != null);
        jButtonApply.setEnabled(_column != null);
    }

    void jButtonApply_actionPerformed(ActionEvent e) {
        // The text is trimmed and stored even when empty. "" is not null, so getVariableName then
        // returns "" instead of the derived name. The file changes only when Prefs.save runs.
        Prefs.getInstance().set(_column.getPrefsPath(), "variablename", jTextVariableName.getText().trim());
    }
}

/**
 * Forwards each action event to the panel's handler.
 */
class JCMP20ColumnSettingsPanel_jButtonApply_actionAdapter implements ActionListener {
    JCMP20ColumnSettingsPanel adaptee;

    JCMP20ColumnSettingsPanel_jButtonApply_actionAdapter(JCMP20ColumnSettingsPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonApply_actionPerformed(e);
    }
}
