/*
 * Builds the main window from the Solnorex model and routes its events. The constructor fills the
 * table list with table names and wires each menu item and list to an adapter that calls a handler
 * here. It then selects the first table, which fills the column list and the settings tabs.
 * Selecting a table passes that table to the settings tab pane and reloads the column list.
 * Selecting columns looks each one up by SQL name in the selected table and passes them to the
 * pane. The Tools items build a dialog from the model and, where needed, the selected table, then
 * show it centred on the frame.
 */
package solnorex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import solnorex.Column;
import solnorex.DbTable;
import solnorex.Prefs;
import solnorex.Solnorex;

import org.apache.log4j.Category;

/**
 * La fenêtre principale: the tables of the model, the columns of the selected table and the
 * settings tab of each plugin. Its menus save the preferences and open the EJB-QL, Relations and
 * Extra fields windows. Closing it ends the program.
 */
public class JSolnorexFrame extends JFrame {
    /**
     * Used only for the debug trace of table selection.
     */
    private static Category _log = Category.getInstance(JSolnorexFrame.class);
    /**
     * The model; names shown in the lists are mapped back to its objects through getTable and
     * getColumn.
     */
    private final Solnorex _solnorex;
    JMenuBar jMenuBar = new JMenuBar();
    JMenu jMenuFile = new JMenu("File");
    JMenu jMenuTools = new JMenu("Tools");
    JMenuItem jMenuSavePrefs = new JMenuItem("Save Prefs");
    JMenuItem jMenuEjbQL = new JMenuItem("EJB-QL...");
    JMenuItem jMenuRelations = new JMenuItem("Relations...");
    JMenuItem jMenuExtraFields = new JMenuItem("Extra fields...");
    /**
     * Holds table names as strings, not DbTable objects, so every use goes back through
     * getSelectedTable.
     */
    JList jListTables = new JList();
    /**
     * Holds the SQL names of the selected table's columns and is rebuilt on each table change.
     */
    JList jListColumns = new JList();
    JSettingsTabPane jSettingsTabPane;

    public JSolnorexFrame(Solnorex solnorex) {
        super("Solnorex");
        _solnorex = solnorex;
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        jMenuFile.add(jMenuSavePrefs);
        jMenuTools.add(jMenuEjbQL);
        jMenuTools.add(jMenuRelations);
        jMenuTools.add(jMenuExtraFields);
        jMenuBar.add(jMenuFile);
        jMenuBar.add(jMenuTools);
        setJMenuBar(jMenuBar);
        jMenuSavePrefs.addActionListener(new JSolnorexFrame_jMenuSavePrefs_ActionAdapter(this));
        jMenuEjbQL.addActionListener(new JSolnorexFrame_jMenuEJBQL_ActionAdapter(this));
        jMenuRelations.addActionListener(new JSolnorexFrame_jMenuRelations_ActionAdapter(this));
        jMenuExtraFields.addActionListener(new JSolnorexFrame_jMenuExtraFields_ActionAdapter(this));

        // Names appear in the iteration order of getTables.
        Vector names = new Vector();
        for (Iterator it = solnorex.getTables().iterator(); it.hasNext();) {
            names.add(((DbTable) it.next()).getName());
        }
        jListTables.setListData(names);
        jListTables.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListTables.addListSelectionListener(new JSolnorexFrame_jListTables_ListSelectionAdapter(this));
        jListColumns.addListSelectionListener(new JSolnorexFrame_jListColumns_ListSelectionAdapter(this));
        // The pane must exist before the selection at the end of the constructor, because that
        // selection fires jListTables_valueChanged, which calls jSettingsTabPane.setTable.
        jSettingsTabPane = new JSettingsTabPane(solnorex.getPlugins());

        JSplitPane lists = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(jListTables), new JScrollPane(jListColumns));
        // The table list gets the left 250 pixels of the upper split; the columns get the rest.
        lists.setDividerLocation(250);
        getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, lists, jSettingsTabPane));
        setSize(600, 500);
        // With no tables nothing is selected, so the column list and the settings tabs stay empty.
        if (names.size() > 0) {
            jListTables.setSelectedIndex(0);
        }
    }

    /**
     * The lookup uses the displayed name, so the result is only as current as the list selection.
     */
    DbTable getSelectedTable() {
        return _solnorex.getTable((String) jListTables.getSelectedValue());
    }

    /**
     * Une table choisie: the tabs get it, and the column list shows its columns as they are now.
     */
    void jListTables_valueChanged(ListSelectionEvent e) {
        DbTable table = getSelectedTable();
        // Skips the intermediate events of a selection still in progress, and a selection that
        // names no table.
        if (e.getValueIsAdjusting() || table == null) {
            return;
        }
        _log.debug("table choisie " + table.getName());
        jSettingsTabPane.setTable(table);
        // Replacing the list data also clears any column selection, so the tabs never keep columns
        // from the previous table.
        Vector names = new Vector();
        for (Iterator it = table.getColumns().iterator(); it.hasNext();) {
            names.add(((Column) it.next()).getSqlName());
        }
        jListColumns.setListData(names);
    }

    void jListColumns_valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        // An empty selection gives an empty array, so the pane receives zero columns.
        Object[] names = jListColumns.getSelectedValues();
        Column[] columns = new Column[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each name is resolved in the currently selected table; the column list only ever
            // holds that table's names because it is rebuilt on each table change.
            columns[i] = getSelectedTable().getColumn((String) names[i]);
        }
        jSettingsTabPane.setColumns(columns);
    }

    void jMenuSavePrefs_actionPerformed(ActionEvent e) {
        try {
            // On IOException the message is shown in an error dialog and nothing is retried.
            Prefs.getInstance().save();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Save Prefs", JOptionPane.ERROR_MESSAGE);
        }
    }

    void jMenuEjbQL_actionPerformed(ActionEvent e) {
        // A new dialog is built on each click, so it reflects the model and selected table at that
        // moment.
        showDialog(new JSolnorexFrameEjbQL(_solnorex, getSelectedTable()));
    }

    void jMenuRelations_actionPerformed(ActionEvent e) {
        showDialog(new JSolnorexFrameRelations(_solnorex));
    }

    void jMenuExtraFields_actionPerformed(ActionEvent e) {
        showDialog(new JSolnorexFrameColumnRemove(_solnorex, getSelectedTable()));
    }

    private void showDialog(JDialog dialog) {
        // A width of 0 means the dialog set no size of its own, so pack sizes it;
        // JSolnorexFrameEjbQL calls setSize(850, 550) and keeps that size.
        if (dialog.getWidth() == 0) {
            dialog.pack();
        }
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }
}

/**
 * Forwards the menu event to the frame's handler; each adapter below follows the same pattern for
 * its own component and event.
 */
class JSolnorexFrame_jMenuRelations_ActionAdapter implements ActionListener {
    JSolnorexFrame adaptee;

    JSolnorexFrame_jMenuRelations_ActionAdapter(JSolnorexFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuRelations_actionPerformed(e);
    }
}

class JSolnorexFrame_jMenuExtraFields_ActionAdapter implements ActionListener {
    JSolnorexFrame adaptee;

    JSolnorexFrame_jMenuExtraFields_ActionAdapter(JSolnorexFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuExtraFields_actionPerformed(e);
    }
}

class JSolnorexFrame_jListTables_ListSelectionAdapter implements ListSelectionListener {
    JSolnorexFrame adaptee;

    JSolnorexFrame_jListTables_ListSelectionAdapter(JSolnorexFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void valueChanged(ListSelectionEvent e) {
        adaptee.jListTables_valueChanged(e);
    }
}

class JSolnorexFrame_jListColumns_ListSelectionAdapter implements ListSelectionListener {
    JSolnorexFrame adaptee;

    JSolnorexFrame_jListColumns_ListSelectionAdapter(JSolnorexFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void valueChanged(ListSelectionEvent e) {
        adaptee.jListColumns_valueChanged(e);
    }
}
