/*
 * Exercises the main window's settings tab, relations dialog and extra-field removal dialog
 * against the example database. Each test starts the program again through TestSupport. The tests
 * check effects that reach outside the window: values written to the shared Prefs, the enabled
 * flags of relationship roles, the columns kept on a table, and the text of the saved prefs file.
 */
package solnorex.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

import solnorex.DbTable;
import solnorex.Prefs;
import solnorex.Relation;
import solnorex.Solnorex;

public class JSolnorexFrameTest {
    /**
     * Fails the test at once when no button in window has exactly that label, instead of returning
     * null.
     */
    private static JButton button(java.awt.Window window, String text) {
        for (JButton b : TestSupport.find(window, JButton.class)) {
            if (b.getText().equals(text)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void settingsTabWritesPrefsAndAnInheritanceKeepsItsRelation() throws Exception {
        Solnorex solnorex = TestSupport.start("");
        JSolnorexFrame frame = TestSupport.window(JSolnorexFrame.class);
        // Fields and apply buttons are taken by layout order. Field 0 is the class name, field 1
        // the parent table and field 2 the column's variable name. Apply button 0 serves the table
        // part and apply button 1 the column part.
        List<JTextField> fields = TestSupport.find(frame.jSettingsTabPane, JTextField.class);
        List<JButton> apply = TestSupport.find(frame.jSettingsTabPane, JButton.class);
        TestSupport.onEdt(() -> {
            // Passing false to setSelectedValue only selects COMMANDE without scrolling to it. The
            // selection fills the table fields.
            frame.jListTables.setSelectedValue("COMMANDE", false);
            fields.get(1).setText("CLIENT");
            apply.get(0).doClick();
            frame.jListColumns.setSelectedValue("DATE_CDE", false);
        });
        // Field 0 was not edited, yet its derived name Commande is written to the prefs by the
        // apply, as the next assertions show.
        assertEquals("Commande", fields.get(0).getText());
        assertEquals("dateCde", fields.get(2).getText());
        TestSupport.onEdt(() -> {
            fields.get(2).setText("orderDate");
            apply.get(1).doClick();
        });
        // Prefs are read by section and key: table settings under cmp20.tables.COMMANDE, column
        // settings under cmp20.tables.COMMANDE.columns.DATE_CDE.
        assertEquals("CLIENT", Prefs.getInstance().get("cmp20.tables.COMMANDE", "extends"));
        assertEquals("Commande", Prefs.getInstance().get("cmp20.tables.COMMANDE", "baseclassname"));
        assertEquals("orderDate", Prefs.getInstance().get("cmp20.tables.COMMANDE.columns.DATE_CDE", "variablename"));

        TestSupport.onEdt(frame.jMenuRelations::doClick);
        JSolnorexFrameRelations relations = TestSupport.window(JSolnorexFrameRelations.class);
        JList list = TestSupport.find(relations, JList.class).get(0);
        // Now that COMMANDE extends CLIENT, clicking row 0 brings up a message that names
        // FK_COMMANDE_CLIENT and CLIENT.
        String message = TestSupport.message(() -> TestSupport.click(list, 0));
        assertTrue(message, message.contains("'FK_COMMANDE_CLIENT'") && message.contains("'CLIENT'"));
        TestSupport.onEdt(button(relations, "Close")::doClick);
        // After that message and Close, the relation's left role is still enabled.
        assertTrue(solnorex.getRelation("FK_COMMANDE_CLIENT").getLeftRole().isEnabled());
    }

    @Test
    public void uncheckedRelationHasBothRolesDisabled() throws Exception {
        Solnorex solnorex = TestSupport.start("");
        JSolnorexFrame frame = TestSupport.window(JSolnorexFrame.class);
        TestSupport.onEdt(frame.jMenuRelations::doClick);
        JSolnorexFrameRelations relations = TestSupport.window(JSolnorexFrameRelations.class);
        JList list = TestSupport.find(relations, JList.class).get(0);
        // Row 1 is FK_LIGNE_COMMANDE_COMMANDE. After the click and Close, both of its roles are
        // disabled while the other relation keeps its roles.
        TestSupport.onEdt(() -> TestSupport.click(list, 1));
        TestSupport.onEdt(button(relations, "Close")::doClick);

        Relation relation = solnorex.getRelation("FK_LIGNE_COMMANDE_COMMANDE");
        assertFalse(relation.getLeftRole().isEnabled());
        assertFalse(relation.getRightRole().isEnabled());
        assertTrue(solnorex.getRelation("FK_COMMANDE_CLIENT").getRightRole().isEnabled());

        // A third relation reusing an existing name is added to the model, yet the reopened dialog
        // still shows two rows.
        solnorex.getRelations().add(new Relation("FK_COMMANDE_CLIENT", solnorex.getTable("CLIENT"), solnorex.getTable("LIGNE_COMMANDE")));
        TestSupport.onEdt(frame.jMenuRelations::doClick);
        assertEquals(2, TestSupport.find(TestSupport.window(JSolnorexFrameRelations.class), JList.class).get(0).getModel().getSize());
    }

    @Test
    public void removedExtraFieldLeavesTheTableAndTheSavedPrefs() throws Exception {
        // The prefs declare two extra fields on CLIENT, which appear as extra columns next to its
        // schema columns.
        Solnorex solnorex = TestSupport.start("cmp20.tables.CLIENT.extrafields=EXTRA1,EXTRA2\n");
        JSolnorexFrame frame = TestSupport.window(JSolnorexFrame.class);
        TestSupport.onEdt(frame.jMenuExtraFields::doClick);
        JSolnorexFrameColumnRemove remove = TestSupport.window(JSolnorexFrameColumnRemove.class);
        JList list = TestSupport.find(remove, JList.class).get(0);
        // Clicking row 0 removes EXTRA1. EXTRA2 stays and is still flagged as an extra column.
        TestSupport.onEdt(() -> TestSupport.click(list, 0));
        TestSupport.onEdt(button(remove, "Close")::doClick);

        DbTable client = solnorex.getTable("CLIENT");
        assertNull(client.getColumn("EXTRA1"));
        assertTrue(client.getColumn("EXTRA2").isExtraColumn());
        TestSupport.onEdt(() -> {
            // Selecting another table and then CLIENT again refills the column list from the
            // table, which now has three columns.
            frame.jListTables.setSelectedValue("COMMANDE", false);
            frame.jListTables.setSelectedValue("CLIENT", false);
        });
        assertEquals(3, frame.jListColumns.getModel().getSize());

        TestSupport.onEdt(frame.jMenuSavePrefs::doClick);
        // Saving writes the prefs file named in the settings, whose extrafields entry now lists
        // EXTRA2 alone.
        String saved = Files.readString(new File(TestSupport.dir, "prefs.properties").toPath());
        assertTrue(saved, saved.contains("cmp20.tables.CLIENT.extrafields=EXTRA2"));
    }
}
