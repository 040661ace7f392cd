/*
 * Edits the base class name and the extended table of a cmp20 entity. setTable must run before
 * Apply, since the handler writes under that table's preference path. Until then, both fields stay
 * empty.
 */
package solnorex.plugins.entitybean;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import solnorex.Prefs;
import solnorex.Table;
import solnorex.swing.JTableSettingsPanel;

/**
 * Réglages cmp20 de la table: the entity's base class name and the table it extends, written to
 * the preferences on Apply (or Enter in a field).
 */
public class JCMP20TableSettingsPanel extends JTableSettingsPanel {
    private Entity20Table _table;
    JTextField jTextBaseClassName = new JTextField(20);
    JTextField jTextExtends = new JTextField(20);
    JButton jButtonApply = new JButton("Apply");

    public JCMP20TableSettingsPanel() {
        super();
        setLayout(new GridLayout(3, 2));
        setBorder(BorderFactory.createTitledBorder("Table"));
        add(new JLabel("Base class name"));
        add(jTextBaseClassName);
        add(new JLabel("Extends table"));
        add(jTextExtends);
        add(new JLabel());
        add(jButtonApply);
        ActionListener apply = new JCMP20TableSettingsPanel_jButtonApply_actionAdapter(this);
        jTextBaseClassName.addActionListener(apply);
        jTextExtends.addActionListener(apply);
        jButtonApply.addActionListener(apply);
    }

    public void setTable(Table table) {
        // The table must be the plugin's own view, as JSettingsPanel passes from Plugin.getTable;
        // any other Table fails the cast.
        _table = (Entity20Table) table;
        // When unset, the derived name is shown: "LIGNE_COMMANDE" shows "LigneCommande".
        jTextBaseClassName.setText(_table.getBaseClassName());
        jTextExtends.setText(_table.getExtentTableName());
    }

    void jButtonApply_actionPerformed(ActionEvent e) {
        // Both properties are written on every Apply. Applying without edits stores the derived
        // base class name, which is then fixed even if derivation changes, and stores "" for
        // extends, which reads back the same as unset.
        Prefs.getInstance().set(_table.getPrefsPath(), "baseclassname", jTextBaseClassName.getText().trim());
        Prefs.getInstance().set(_table.getPrefsPath(), "extends", jTextExtends.getText().trim());
    }
}

/**
 * Forwards each action event to the panel's handler.
 */
class JCMP20TableSettingsPanel_jButtonApply_actionAdapter implements ActionListener {
    JCMP20TableSettingsPanel adaptee;

    JCMP20TableSettingsPanel_jButtonApply_actionAdapter(JCMP20TableSettingsPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonApply_actionPerformed(e);
    }
}
