/*
 * Shows a dialog that lists a table's extra columns as checkboxes, sorted by SQL name, and removes
 * the checked ones when Close is pressed. A click on a row flips a flag held in its CheckableItem,
 * and the shared checkbox renderer draws that flag. On Close, each checked column is dropped from
 * the table's column collection and its preferences under cmp20.tables.<TABLE>.columns.<COLUMN>
 * are cleared. The names of the unchecked columns are then written back as the table's extrafields
 * preference.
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
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import solnorex.Column;
import solnorex.DbTable;
import solnorex.Solnorex;
import solnorex.Prefs;

import org.apache.log4j.Category;

public class JSolnorexFrameColumnRemove extends JDialog {
    private static Category _log = Category.getInstance(JSolnorexFrameColumnRemove.class);
    private Solnorex _solnorex;
    private final DbTable _dbtable;
    private JList list = null;

    public JSolnorexFrameColumnRemove(Solnorex solnorex, DbTable dbtable) {
        _solnorex = solnorex;
        _dbtable = dbtable;
        setTitle("Select extraFields to remove ");
        setSize(400, 400);
        setResizable(false);

        Iterator it = _dbtable.getColumns().iterator();
        // A TreeMap keyed by SQL name sorts the list alphabetically; two columns with the same SQL
        // name would keep only the later one.
        SortedMap map = new TreeMap();
        for(; it.hasNext();) {
            Column col = (Column)it.next();
            // Only columns flagged as extra are offered, so regular columns cannot be removed from
            // this dialog.
            if(!col.isExtraColumn()) continue;
            map.put(col.getSqlName(), col);
        }

        list = new JList(createData (map.values()));
        map.clear();
        map = null;
        list.setCellRenderer(new CheckListRenderer(this));
        // add a MouseListener to know when the user toggle an element
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setBorder(new EmptyBorder(0, 4, 0, 0));

        // Toggling is driven by clicks rather than by the list selection model, so an item stays
        // checked when another row is selected.
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                mouseClicked_List(e);
            }
        });

        JScrollPane sp = new JScrollPane(list);

        JButton closeButton = new JButton("Close");

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButton_Fired();
            }
        });

        JPanel panel = new JPanel(new GridLayout(2,1));
        panel.add(closeButton);

        getContentPane().add(sp, BorderLayout.NORTH);
        getContentPane().add(panel, BorderLayout.SOUTH);
    }

    final void mouseClicked_List(java.awt.event.MouseEvent e) {
        // locationToIndex gives -1 when no cell can be mapped, such as in an empty list; otherwise
        // the clicked item's flag is flipped and only its cell is repainted.
        int index = list.locationToIndex(e.getPoint());
        if (index < 0) return;
        CheckableItem item = (CheckableItem)list.getModel().getElementAt(index);
        item.setSelected(!item.isSelected());
        Rectangle rect = list.getCellBounds(index, index);
        list.repaint(rect);
    }

    private void closeButton_Fired() {
        ListModel model = list.getModel();
        int n = model.getSize();
        String ex = "";
        // Preference path for the table, with its name upper-cased; e.g. table orders gives
        // cmp20.tables.ORDERS.
        String path = new StringBuffer("cmp20.tables.").append(_dbtable.getName().toUpperCase()).toString();
        for (int i=0; i<n; i++) {
            CheckableItem item = (CheckableItem)model.getElementAt(i);
            // Unchecked columns stay and are collected as a comma-separated list; e.g. extra
            // columns A, B and C with only B checked leave ex as "A,C".
            if(!item.isSelected()) {
                if(!ex.equals("")) ex += ",";
                ex += item.getStr();
                continue;
            }
            // A failure on one column is printed and the loop goes on with the next, so the
            // extrafields value is still written.
            try {
                _log.debug(new StringBuffer("remove extrafield ").append(item.getStr()).toString());
                Column col = _dbtable.getColumn(item.getStr());
                _dbtable.getColumnsForUpdate().remove(col);
                Prefs.getInstance().removeAllProps(new StringBuffer(path).append(".columns.").append(item.getStr().toUpperCase()).toString());
            } catch (java.lang.Exception e1) {
                e1.printStackTrace();
            }
        }
        _log.debug(new StringBuffer(" put properties extraFields with ").append(ex).toString());
        // Written once after the loop, replacing the previous extrafields value with the surviving
        // names only.
        Prefs.getInstance().set(path, "extrafields", ex);
        _solnorex = null;
        dispose();
    }

    private CheckableItem[] createData(Collection cols) {
        CheckableItem[] items = new CheckableItem[cols.size()];
        int i = 0;
        for (Iterator it = cols.iterator();it.hasNext();) {
            Column col = (Column)it.next();
            items[i++] = new CheckableItem(col);
        }

        return items;
    }

    /**
     * Starts unchecked, so nothing is removed unless the user clicks it.
     */
    class CheckableItem {
        private Column col;
        private boolean isSelected;
        private boolean initialValue;

        public  boolean isModified() {
            if(isSelected != initialValue) return true;
            return false;
        }

        public CheckableItem(Column p_col) {
            col = p_col;
        }

        public void setSelected(boolean state) {
            isSelected = state;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public String getStr() {
            return col.getSqlName();
        }
    }

    /**
     * One checkbox instance paints every row; its checked state comes from the item's own flag,
     * not from the JList selection, and its text is the column's SQL name.
     */
    static class CheckListRenderer extends JCheckBox implements ListCellRenderer {
        public CheckListRenderer(JSolnorexFrameColumnRemove remove) {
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
