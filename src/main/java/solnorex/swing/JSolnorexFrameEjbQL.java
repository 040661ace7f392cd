/*
 * Edits EJB-QL finder queries for one table's entity. The constructor builds an EjbQl for every
 * table of the model, keeps the one for the given table, loads its aggregates and aliases, and
 * indexes the aliases so typed predicates can be parsed. The predicates live in the static
 * EjbQlPredicats list, which the constructor clears. Each predicate button changes that list, then
 * refresh rebuilds the list view, the query text, the parameter signature and the button states
 * from it. Save, Load and Delete go through QueryTableSQL, keyed by the entity name and the finder
 * name.
 */
package solnorex.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;

import solnorex.DbTable;
import solnorex.EjbQl;
import solnorex.EjbQlALias;
import solnorex.EjbQlPredicat;
import solnorex.EjbQlPredicats;
import solnorex.EjbQlRequest;
import solnorex.Plugin;
import solnorex.Solnorex;
import solnorex.plugins.entitybean.Entity20Table;
import solnorex.util.QueryTableSQL;

import org.apache.log4j.Category;

/**
 * Les finders EJB-QL d'une entité: predicates are added, bracketed and removed, the query is
 * composed from them (and may be edited), then stored in the request table, from which the
 * entity's finders are loaded and deleted.
 */
public class JSolnorexFrameEjbQL extends JDialog {
    private static Category _log = Category.getInstance(JSolnorexFrameEjbQL.class);
    /**
     * Its SQL name is stored with each saved finder.
     */
    private final DbTable _dbtable;
    /**
     * Stays null unless the table passed in is one of solnorex.getTables() by identity, since the
     * match is made with ==.
     */
    EjbQl _ejbql;
    /**
     * The entity name in lower case, e.g. "Client" gives "client", used as the identification
     * variable in SELECT OBJECT(client).
     */
    private final String _alias;
    /**
     * Index 0 is the root alias, stored under _alias; the rest are indexed from 1 in the
     * constructor and scanned from 1 in refresh.
     */
    private final EjbQlALias[] _aliases;
    /**
     * Maps the leading path of a typed predicate to its alias, and is passed to
     * buildPredicatFromString.
     */
    final HashMap _aliasMap = new HashMap();

    JTextField jTextPredicat = new JTextField(30);
    JComboBox jComboLogical = new JComboBox(new String[] {"AND", "OR"});
    JButton jButtonAdd = new JButton("Add");
    JList jListPredicats = new JList();
    JButton jButtonPar = new JButton("( )");
    JButton jButtonNot = new JButton("NOT");
    JButton jButtonRemove = new JButton("Remove");
    JTextPane jTextPaneQuery = new JTextPane();
    JLabel jLabelSignature = new JLabel(" ");
    JTextField jTextFunction = new JTextField(20);
    JTextField jTextDescription = new JTextField(20);
    JCheckBox jCheckDistinct = new JCheckBox("distinct");
    JButton jButtonSave = new JButton("Save");
    JList jListFinders = new JList();
    JButton jButtonLoad = new JButton("Load");
    JButton jButtonDelete = new JButton("Delete");

    public JSolnorexFrameEjbQL(Solnorex solnorex, DbTable dbtable) {
        _dbtable = dbtable;
        // une EjbQl par table, rangée par nom de classe de base
        Plugin plugin = solnorex.getPlugin("cmp20");
        // Keyed by base class name, so all entities can be found by name when the aggregates are
        // loaded.
        SortedMap map = new TreeMap();
        for (Iterator it = solnorex.getTables().iterator(); it.hasNext();) {
            DbTable table = (DbTable) it.next();
            EjbQl ejbql = new EjbQl();
            ejbql.setDbtable(table);
            ejbql.setEn20t((Entity20Table) plugin.getTable(table.getName()));
            ejbql.setName(ejbql.getEn20t().getBaseClassName());
            map.put(ejbql.getName(), ejbql);
            if (table == dbtable) {
                _ejbql = ejbql;
            }
        }
        _alias = _ejbql.getName().toLowerCase();
        _ejbql.loadAggregats(solnorex, map);
        _aliases = _ejbql.loadVirtualAggregats(solnorex, map, _alias);
        // the root under its alias, to-one aliases under their path, to-many ones under their object
        _aliasMap.put(_alias, _aliases[0]);
        // A to-many alias is keyed by its object name in lower case, e.g. "Commande" gives
        // "commande"; a to-one alias is keyed by its path, such as "commande.client". With equal
        // keys the later put wins.
        for (int i = 1; i < _aliases.length; i++) {
            _aliasMap.put(_aliases[i].isMany() ? _aliases[i].getObjet().toLowerCase() : _aliases[i].getAliased(), _aliases[i]);
        }
        // The list is static, so it is cleared here to drop predicates left by an earlier dialog;
        // only one set of predicates exists at a time.
        EjbQlPredicats.clear();

        setTitle("EJB-QL " + _ejbql.getName());
        // Makes the query pane's document an EjbQlSyntaxHighLighter.
        jTextPaneQuery.setEditorKit(new JSolnorexFrameEjbQL_jTextPaneQuery_EditorKit(this));
        // Button states are recomputed when the mouse is released over the list.
        jListPredicats.addMouseListener(new JSolnorexFrameEjbQL_jListPredicats_MouseAdapter(this));
        // Selections are contiguous, so the first and last indices bound the range that "( )"
        // wraps.
        jListPredicats.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        jButtonAdd.addActionListener(new JSolnorexFrameEjbQL_jButtonAdd_actionAdapter(this));
        jButtonPar.addActionListener(new JSolnorexFrameEjbQL_jButtonPar_actionAdapter(this));
        jButtonNot.addActionListener(new JSolnorexFrameEjbQL_jButtonNot_actionAdapter(this));
        jButtonRemove.addActionListener(new JSolnorexFrameEjbQL_jButtonRemove_actionAdapter(this));
        jButtonSave.addActionListener(new JSolnorexFrameEjbQL_jButtonSave_actionAdapter(this));
        jButtonLoad.addActionListener(new JSolnorexFrameEjbQL_jButtonLoad_actionAdapter(this));
        jButtonDelete.addActionListener(new JSolnorexFrameEjbQL_jButtonDelete_actionAdapter(this));

        JPanel predicat = new JPanel();
        predicat.add(new JLabel("Predicate"));
        predicat.add(jTextPredicat);
        predicat.add(jComboLogical);
        predicat.add(jButtonAdd);
        JPanel listButtons = new JPanel(new GridLayout(3, 1));
        listButtons.add(jButtonPar);
        listButtons.add(jButtonNot);
        listButtons.add(jButtonRemove);
        JPanel predicats = new JPanel(new BorderLayout());
        predicats.add(new JScrollPane(jListPredicats), BorderLayout.CENTER);
        predicats.add(listButtons, BorderLayout.EAST);
        JPanel center = new JPanel(new GridLayout(2, 1));
        center.add(predicats);
        center.add(new JScrollPane(jTextPaneQuery));
        JPanel form = new JPanel(new GridLayout(3, 2));
        form.add(new JLabel("Function"));
        form.add(jTextFunction);
        form.add(new JLabel("Description"));
        form.add(jTextDescription);
        form.add(jCheckDistinct);
        form.add(jButtonSave);
        JPanel south = new JPanel(new BorderLayout());
        south.add(form, BorderLayout.CENTER);
        south.add(jLabelSignature, BorderLayout.SOUTH);
        JPanel finderButtons = new JPanel();
        finderButtons.add(jButtonLoad);
        finderButtons.add(jButtonDelete);
        jListFinders.setFixedCellWidth(200);
        JPanel finders = new JPanel(new BorderLayout());
        finders.setBorder(BorderFactory.createTitledBorder("Stored finders"));
        finders.add(new JScrollPane(jListFinders), BorderLayout.CENTER);
        finders.add(finderButtons, BorderLayout.SOUTH);
        getContentPane().add(predicat, BorderLayout.NORTH);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        getContentPane().add(finders, BorderLayout.EAST);
        // A non-zero width here stops the main frame's showDialog from packing the dialog.
        setSize(850, 550);
        // With no predicates the first refresh shows only the header, e.g. "SELECT OBJECT(client)
        // FROM Client AS client", and disables all three list buttons.
        refreshFinders();
        refresh();
    }

    /**
     * "( )" wraps a selection whose brackets balance, "NOT" applies to a selected "(" and
     * "Remove" to a selected predicate or "(".
     */
    void showButtons() {
        int[] selection = jListPredicats.getSelectedIndices();
        EjbQlPredicat pred = selection.length == 1 ? (EjbQlPredicat) EjbQlPredicats.getPredicats().get(selection[0]) : null;
        jButtonPar.setEnabled(selection.length > 0 && EjbQlPredicats.getNbPar(selection[0], selection[selection.length - 1] + 1) == 0);
        jButtonNot.setEnabled(pred != null && pred.isParG());
        // Remove is disabled for ")" and for AND/OR lines; removing a predicate or "(" also takes
        // its logical neighbour or its matching ")".
        jButtonRemove.setEnabled(pred != null && !pred.isParD() && !pred.isLogical());
    }

    /**
     * The query of the predicates: the root entity, an IN(...) for each to-many entity that a
     * predicate uses, then WHERE and the indented predicates.
     */
    private void refresh() {
        StringBuffer sb = new StringBuffer("SELECT OBJECT(").append(_alias).append(") FROM ")
                .append(_ejbql.getName()).append(" AS ").append(_alias);
        HashMap usedParts = EjbQlPredicats.getUsedParts();
        for (int i = 1; i < _aliases.length; i++) {
            String objet = _aliases[i].getObjet();
            // Adds an IN clause only for a to-many alias whose object is a used part and is not
            // the root entity. For example, an etendu of "Client.commandes" with object "Commande"
            // appends ", IN(client.commandes) AS commande".
            if (_aliases[i].isMany() && usedParts.containsKey(objet) && !objet.equals(_ejbql.getName())) {
                sb.append(", IN(").append(_aliases[i].getEtendu().toLowerCase()).append(") AS ").append(objet.toLowerCase());
            }
        }
        // The lines come already indented by bracket depth; WHERE is written only when at least
        // one line exists.
        String[] lines = EjbQlPredicats.getListePredicats();
        if (lines.length > 0) {
            sb.append(" WHERE");
        }
        for (int i = 0; i < lines.length; i++) {
            sb.append("\n").append(lines[i]);
        }
        _log.debug("requête " + sb);
        // The list shows exactly these lines, so its indices match the EjbQlPredicats indices the
        // buttons act on.
        jListPredicats.setListData(lines);
        jTextPaneQuery.setText(sb.toString());
        // Parameters are ordered by their ?n number, e.g. "java.lang.String nom, java.sql.Date
        // dateCde" when ?1 is nom and ?2 is dateCde.
        jLabelSignature.setText(EjbQlPredicats.getParamsSignature());
        // setListData replaced the model and cleared the selection, so the buttons are disabled
        // until the user selects again.
        showButtons();
    }

    private void refreshFinders() {
        jListFinders.setListData(QueryTableSQL.getRq(_ejbql.getName()));
    }

    private void showError(Exception e) {
        JOptionPane.showMessageDialog(this, e.getMessage(), "EJB-QL", JOptionPane.ERROR_MESSAGE);
    }

    void jButtonAdd_actionPerformed(ActionEvent e) {
        try {
            String text = jTextPredicat.getText().trim();
            // Returns null when the text has no operator, e.g. "client.nom"; throws when the path
            // names no known alias.
            EjbQlPredicat pred = EjbQlPredicats.buildPredicatFromString(text, _ejbql, _aliasMap);
            if (pred == null) {
                throw new Exception("No operator in '" + text + "'");
            }
            // 0 means complete; otherwise the code indexes ERR_MSG and names the first missing
            // field: 1 before a column is set, 2 before an operator, 3 before a value.
            int code = pred.valider();
            if (code != 0) {
                throw new Exception(EjbQlPredicat.ERR_MSG[code]);
            }
            // Throws on a type mismatch, e.g. "client.nom = 5"; the catch below shows the message
            // and the list stays unchanged.
            pred.checkType();
            // after the selected line, or at the end
            int index = jListPredicats.getSelectedIndex();
            if (index < 0) {
                index = EjbQlPredicats.getPredicats().size() - 1;
            }
            // true selects AND. When added after the "(" at index 2 of "a AND ( b OR c )", d gives
            // "( d AND b OR c )", with the chosen operator linking d to the line that follows it.
            EjbQlPredicats.add(index, "AND".equals(jComboLogical.getSelectedItem()), pred);
            refresh();
        } catch (Exception ex) {
            showError(ex);
        }
    }

    void jButtonPar_actionPerformed(ActionEvent e) {
        int[] selection = jListPredicats.getSelectedIndices();
        EjbQlPredicats.insertPar(selection[0], selection[selection.length - 1] - selection[0] + 1);
        refresh();
    }

    void jButtonNot_actionPerformed(ActionEvent e) {
        EjbQlPredicat pred = (EjbQlPredicat) EjbQlPredicats.getPredicats().get(jListPredicats.getSelectedIndex());
        pred.setToNot(pred.getPredicat().equals("("));
        refresh();
    }

    void jButtonRemove_actionPerformed(ActionEvent e) {
        try {
            // Throws when the brackets cannot be matched, e.g. "(" followed by "a" with no ")";
            // refresh still runs, so the view matches the list.
            EjbQlPredicats.remove(jListPredicats.getSelectedIndex());
        } catch (Exception ex) {
            showError(ex);
        }
        refresh();
    }

    void jButtonSave_actionPerformed(ActionEvent e) {
        try {
            // Stores the query pane's text as it stands, so edits made by hand are saved, along
            // with the current signature computed from the predicates.
            QueryTableSQL.update(_ejbql.getName(), jTextFunction.getText(), _dbtable.getSqlName(),
                    EjbQlPredicats.getParamsSignature(), jTextPaneQuery.getText(), jTextDescription.getText(),
                    jCheckDistinct.isSelected());
        } catch (Exception ex) {
            showError(ex);
        }
        refreshFinders();
    }

    void jButtonLoad_actionPerformed(ActionEvent e) {
        // Load fills the form and query text but leaves the predicate list unchanged, so the next
        // predicate action's refresh replaces the loaded query text with the query built from the
        // list.
        EjbQlRequest request = QueryTableSQL.loadRq(_ejbql.getName(), (String) jListFinders.getSelectedValue());
        if (request == null) {
            return;
        }
        jTextPaneQuery.setText(request.getEjbql());
        jTextFunction.setText(request.getFunctionName());
        jTextDescription.setText(request.getDescription());
        jCheckDistinct.setSelected(request.isDistinct());
        jLabelSignature.setText(request.getSignature());
    }

    void jButtonDelete_actionPerformed(ActionEvent e) {
        QueryTableSQL.deleteRq(_ejbql.getName(), (String) jListFinders.getSelectedValue());
        refreshFinders();
    }
}

/**
 * Forwards the button event to the dialog's handler; each adapter below does the same for its own
 * button.
 */
class JSolnorexFrameEjbQL_jButtonAdd_actionAdapter implements ActionListener {
    JSolnorexFrameEjbQL adaptee;

    JSolnorexFrameEjbQL_jButtonAdd_actionAdapter(JSolnorexFrameEjbQL adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonAdd_actionPerformed(e);
    }
}

class JSolnorexFrameEjbQL_jButtonPar_actionAdapter implements ActionListener {
    JSolnorexFrameEjbQL adaptee;

    JSolnorexFrameEjbQL_jButtonPar_actionAdapter(JSolnorexFrameEjbQL adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonPar_actionPerformed(e);
    }
}

class JSolnorexFrameEjbQL_jButtonNot_actionAdapter implements ActionListener {
    JSolnorexFrameEjbQL adaptee;

    JSolnorexFrameEjbQL_jButtonNot_actionAdapter(JSolnorexFrameEjbQL adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonNot_actionPerformed(e);
    }
}

class JSolnorexFrameEjbQL_jButtonRemove_actionAdapter implements ActionListener {
    JSolnorexFrameEjbQL adaptee;

    JSolnorexFrameEjbQL_jButtonRemove_actionAdapter(JSolnorexFrameEjbQL adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonRemove_actionPerformed(e);
    }
}

class JSolnorexFrameEjbQL_jButtonSave_actionAdapter implements ActionListener {
    JSolnorexFrameEjbQL adaptee;

    JSolnorexFrameEjbQL_jButtonSave_actionAdapter(JSolnorexFrameEjbQL adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonSave_actionPerformed(e);
    }
}

class JSolnorexFrameEjbQL_jButtonLoad_actionAdapter implements ActionListener {
    JSolnorexFrameEjbQL adaptee;

    JSolnorexFrameEjbQL_jButtonLoad_actionAdapter(JSolnorexFrameEjbQL adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonLoad_actionPerformed(e);
    }
}

class JSolnorexFrameEjbQL_jButtonDelete_actionAdapter implements ActionListener {
    JSolnorexFrameEjbQL adaptee;

    JSolnorexFrameEjbQL_jButtonDelete_actionAdapter(JSolnorexFrameEjbQL adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonDelete_actionPerformed(e);
    }
}
