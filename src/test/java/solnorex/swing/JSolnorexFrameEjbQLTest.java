/*
 * Drives the EJB-QL finder window through one user session on the example database. The session
 * adds predicates, groups them with parentheses and NOT, removes one, then saves, loads and
 * deletes a finder. Each step that touches Swing runs on the event thread through TestSupport.
 * Each assertion reads the state the previous steps left, so the steps must keep this order.
 */
package solnorex.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

public class JSolnorexFrameEjbQLTest {
    /**
     * Sets the row range and then sends a mouse release on the list, so the window reacts as it
     * would to a user's selection.
     */
    private static void select(JSolnorexFrameEjbQL w, int first, int last) {
        w.jListPredicats.setSelectionInterval(first, last);
        w.jListPredicats.dispatchEvent(new MouseEvent(w.jListPredicats, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
    }

    @Test
    public void finderIsComposedSavedLoadedAndDeleted() throws Exception {
        TestSupport.start("");
        // The finder window is opened from the main window's menu and is then found as the showing
        // window.
        TestSupport.onEdt(TestSupport.window(JSolnorexFrame.class).jMenuEjbQL::doClick);
        JSolnorexFrameEjbQL w = TestSupport.window(JSolnorexFrameEjbQL.class);
        TestSupport.onEdt(() -> {
            w.jTextPredicat.setText("client.nom = ?1");
            w.jButtonAdd.doClick();
            w.jComboLogical.setSelectedItem("OR");
            w.jTextPredicat.setText("commande.dateCde = ?2");
            w.jButtonAdd.doClick();
            // Rows 0 to 2 are the two predicates with the OR row between them.
            select(w, 0, 2);
        });
        // A three-row span can be put in parentheses but can be neither negated nor removed.
        assertTrue(w.jButtonPar.isEnabled());
        assertFalse(w.jButtonNot.isEnabled());
        assertFalse(w.jButtonRemove.isEnabled());
        TestSupport.onEdt(w.jButtonPar::doClick);
        // The FROM clause gains IN(client.commandes) AS commande because a predicate uses
        // commande. The predicates are indented inside the parentheses.
        assertEquals("SELECT OBJECT(client) FROM Client AS client, IN(client.commandes) AS commande WHERE\n"
                + "(\n   client.nom = ?1\n   OR\n   commande.dateCde = ?2\n)", w.jTextPaneQuery.getText());
        // The signature has one typed argument per ?n, in order, and each type follows its column:
        // NOM is VARCHAR, giving String, and DATE_CDE is DATE, giving java.sql.Date.
        assertEquals("java.lang.String nom, java.sql.Date dateCde", w.jLabelSignature.getText());
        StyledDocument document = (StyledDocument) w.jTextPaneQuery.getDocument();
        // Keywords are bold. Offset 0 falls in SELECT, and offset 14 is the c of client inside
        // OBJECT(client).
        assertTrue(StyleConstants.isBold(document.getCharacterElement(0).getAttributes()));
        assertFalse(StyleConstants.isBold(document.getCharacterElement(14).getAttributes()));

        String message = TestSupport.message(() -> {
            w.jTextPredicat.setText("client.foo = 1");
            w.jButtonAdd.doClick();
        });
        // An unknown field is refused with a message, and the list keeps its five rows: two
        // predicates, the OR and the two parenthesis rows.
        assertTrue(message, message.contains("foo is not a column"));
        assertEquals(5, w.jListPredicats.getModel().getSize());

        TestSupport.onEdt(() -> select(w, 0, 0));
        assertTrue(w.jButtonNot.isEnabled());
        // NOT is applied to the first row, then row 3 is selected, which enables Remove.
        TestSupport.onEdt(() -> {
            w.jButtonNot.doClick();
            select(w, 3, 3);
        });
        assertTrue(w.jButtonRemove.isEnabled());
        TestSupport.onEdt(() -> {
            w.jButtonRemove.doClick();
            w.jTextFunction.setText("findByNom");
            w.jTextDescription.setText("par nom");
            // The query is saved under a function name and a description. The pane is then cleared
            // and the finder reloaded, so the assertions below see the stored text.
            w.jButtonSave.doClick();
            w.jTextPaneQuery.setText("");
            w.jListFinders.setSelectedIndex(0);
            w.jButtonLoad.doClick();
        });
        assertEquals("SELECT OBJECT(client) FROM Client AS client WHERE\nNOT(\n   client.nom = ?1\n)", w.jTextPaneQuery.getText());
        // A loaded finder's signature returns java.util.Collection and carries the function name.
        assertEquals("java.util.Collection findByNom(java.lang.String nom)", w.jLabelSignature.getText());
        assertEquals("par nom", w.jTextDescription.getText());

        // Deleting the selected finder empties the finder list.
        TestSupport.onEdt(w.jButtonDelete::doClick);
        assertEquals(0, w.jListFinders.getModel().getSize());
    }
}
