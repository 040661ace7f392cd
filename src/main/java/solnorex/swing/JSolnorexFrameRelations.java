/*
 * Shows a dialog that lists every relation of the Solnorex model as a checkbox, sorted by name,
 * and applies the user's changes when Close is pressed. Each CheckableItem records whether its
 * relation started checked, so only items whose state changed are acted on. An item whose relation
 * links a table to the table it extends in the cmp20 plugin is locked. Clicking a locked item
 * shows an error naming that inheritance relation instead of toggling it. After the changed items
 * are applied to the model, the dialog disposes itself.
 */
package solnorex.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import solnorex.Solnorex;
import solnorex.Plugin;
import solnorex.Relation;
import solnorex.plugins.entitybean.Entity20Table;

import org.apache.log4j.Category;

public class JSolnorexFrameRelations extends JDialog {
    private static Category _log = Category.getInstance(JSolnorexFrameRelations.class);
    private final Solnorex _solnorex ;
    public JSolnorexFrameRelations(Solnorex solnorex) {
        _solnorex = solnorex;
        // Captured so the Close listener can dispose this dialog from inside its anonymous class.
        final JSolnorexFrameRelations ft = this;
        Iterator it = solnorex.getRelations().iterator();
        // Sized for all relations; only the first i slots get filled.
        Relation rel[] = new Relation[solnorex.getRelations().size()];
        // Only the keys matter here: the TreeMap sorts the relation names and keeps each name
        // once.
        SortedMap map = new TreeMap();
        while(it.hasNext()) {
            Relation re = (Relation)it.next();
            map.put(re.getName(), "");
        }
        int i = 0;
        for(it =  map.entrySet().iterator();it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            String sRel = (String)entry.getKey();
            // Each relation is fetched again by its name; a lookup that throws is printed and
            // skipped without advancing i.
            try {
                Relation r = solnorex.getRelation(sRel);
                rel[i++] = r;
            } catch(java.lang.Exception e) {
                e.printStackTrace();
            }
        }
        map.clear();
        map = null;
        // only the i relations found by name, so a failed lookup or a shared name leaves no empty slot
        Relation found[] = new Relation[i];
        System.arraycopy(rel, 0, found, 0, i);
        final JList list = new JList(createData (found));
        list.setCellRenderer(new CheckListRenderer(this));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setBorder(new EmptyBorder(0, 4, 0, 0));

        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int index = list.locationToIndex(e.getPoint());
                if (index < 0) return;
                CheckableItem item = (CheckableItem)list.getModel().getElementAt(index);
                // Inheritance-locked items cannot be toggled; the French message tells the user to
                // remove the inheritance relation named in strHeritage first.
                if(item.bHeritage) {
                    JOptionPane.showMessageDialog(null,
                        new StringBuffer ("Une relation d'h\u00e9ritage est positionn\u00e9e.\n Pour annuler la relation '").
                                append(item.getStr()).
                                append("', vous devez au pr\u00e9alable enlever la relation d'h\u00e9ritage '").
                                append( item.strHeritage).
                                append("'").toString(),
                        "Erreur", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                item.setSelected(!item.isSelected());
                Rectangle rect = list.getCellBounds(index, index);
                list.repaint(rect);
            }
         });
        
        JScrollPane sp = new JScrollPane(list);

        JButton closeButton = new JButton("Close");

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Unchecking an extra relation removes it from Solnorex. Every other change
                // enables or disables both roles together.
                ListModel model = list.getModel();
                int n = model.getSize();
                for (int i=0; i<n; i++) {
                    CheckableItem item = (CheckableItem)model.getElementAt(i);
                    // Items back at their starting state are skipped, so toggling an item twice
                    // changes nothing.
                    if(item.isModified()) {
                        try {
                            item.getStr();
                            Relation rel = _solnorex.getRelation(item.getStr());
                            if(rel.isExtraRelation() && !item.isSelected()) {
                                _solnorex.removeRelation(rel);
                            } else {
                                rel.getLeftRole().setEnabled(item.isSelected());
                                rel.getRightRole().setEnabled(item.isSelected());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The apply loop runs only from this button, so closing the window by other means
                // leaves the relations unchanged.
                ft.dispose();
            }
        });

        JPanel panel = new JPanel(new GridLayout(2,1));
        panel.add(closeButton);

        getContentPane().add(sp, BorderLayout.NORTH);
        getContentPane().add(panel, BorderLayout.SOUTH);
    }

    private CheckableItem[] createData(Relation[] rel) {
        CheckableItem[] items = new CheckableItem[rel.length];
        for (int i = 0; i < rel.length; i++) {
            items[i] = new CheckableItem(rel[i]);
        }

        return items;
    }

    /**
     * Wraps one relation with its current checked flag, the flag it started with, and whether an
     * inheritance link locks it.
     */
    class CheckableItem {
        private Relation rel;
        String strHeritage;
        private boolean isSelected;
        private boolean initialValue;
        boolean bHeritage;

        public  boolean isModified() {
            if(isSelected != initialValue) return true;
            return false;
        }

        public CheckableItem(Relation p_rel) {
            rel = p_rel;
            // Starts checked only if both tables are generated and at least one role is enabled;
            // e.g. both tables generated with only the left role enabled gives true.
            isSelected = rel.isBothTablesGenerate() && ( (rel.getLeftRole().isEnabled()) || (rel.getRightRole().isEnabled()));
            _log.debug(new StringBuffer("rel ").append(p_rel.getName()).append(" isSelected ").
                    append(isSelected).append(" bothG ").append(rel.isBothTablesGenerate()).
                    append(" left Enabled ").append(rel.getLeftRole().isEnabled()).append(" right Enabled ").append(p_rel.getRightRole().isEnabled()).toString());
            // Snapshot that isModified compares against, telling the Close handler whether this
            // item changed.
            initialValue = isSelected;
            // Both tables are looked up by name in the cmp20 plugin and cast to Entity20Table, so
            // each table of a listed relation must exist there as that type.
            Plugin plugin =  _solnorex.getPlugin("cmp20");
            Entity20Table en20l = (Entity20Table)plugin.getTable(rel.getLeftTable().getName());
            Entity20Table en20r = (Entity20Table)plugin.getTable(rel.getRightTable().getName());
            strHeritage = "";
            bHeritage = false;
            // When neither table declares an extent table, the item stays unlocked.
            if("".equals(en20l.getExtentTableName()) && "".equals(en20r.getExtentTableName())) return;
                
            // An item is locked when one side's extent table is the other side's table, compared
            // case-insensitively. For example, left table LINE extending ORDER with right table
            // ORDER gives bHeritage true and strHeritage ORDER.
            bHeritage = (en20l.getExtentTableName().equalsIgnoreCase(rel.getRightTable().getName())) ||
                (en20r.getExtentTableName().equalsIgnoreCase(rel.getLeftTable().getName()));
            if(bHeritage) {
                if(en20l.getExtentTableName().equalsIgnoreCase(rel.getRightTable().getName()))
                    strHeritage = en20l.getExtentTableName();
                else 
                    strHeritage = en20r.getExtentTableName();
            }
            if(bHeritage) System.out.println(new StringBuffer(" herit ").append(bHeritage).append(" ").append(en20l.getBaseClassName()).
                                             append(" extends ").append(en20l.getExtentTableName()).append(" ou ").
                                             append(en20r.getBaseClassName()).append(" extends ").append(en20r.getExtentTableName()).toString());
        }

        public void setSelected(boolean state) {
            isSelected = state;
        }

        public boolean isSelected() {
            return isSelected;
        }

        /**
         * Called by the renderer for every painted cell and by the Close handler, so each call
         * also logs and prints the relation.
         */
        public String getStr() {
            _log.debug(new StringBuffer(" relation "). append(rel).append(" ").append(rel.getName()).toString());
            System.out.println(new StringBuffer(" relation name : "). append(rel).append(" ").append(rel.getName()).toString());
            return rel.getName();
        }
    }

    /**
     * Shared checkbox renderer: the checked state comes from the item's flag rather than from the
     * list selection, and the label is the relation name.
     */
    static class CheckListRenderer extends JCheckBox implements ListCellRenderer {
        public CheckListRenderer(JSolnorexFrameRelations relations) {
            super();
            setBackground(UIManager.getColor("List.textBackground"));
            setForeground(UIManager.getColor("List.textForeground"));
        }

        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean hasFocus)
        {
            setEnabled(list.isEnabled());
            setSelected(((CheckableItem)value).isSelected());
            setFont(list.getFont());
            setText(((CheckableItem)value).getStr());

            return this;
        }
    }
}
