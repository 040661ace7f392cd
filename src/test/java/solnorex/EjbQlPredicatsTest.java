/*
 * Tests the static predicate list. given clears the list and appends one EjbQlPredicat per token.
 * listed joins the displayed lines with "|", so the three-space indent added inside brackets shows
 * in the expected strings. The last test shares the static list with the others.
 */
package solnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import solnorex.swing.TestSupport;

public class EjbQlPredicatsTest {
    private static void given(String... tokens) {
        EjbQlPredicats.clear();
        for (String token : tokens) {
            EjbQlPredicats.add(new EjbQlPredicat(token));
        }
    }

    private static String listed() {
        return String.join("|", EjbQlPredicats.getListePredicats());
    }

    @Test
    public void removeTakesThePredicateWithItsLogicalNeighbours() throws Exception {
        // Removing a predicate also removes one adjacent logical operator: the first predicate
        // loses the AND after it, the middle one the AND before it, and the last one the OR before
        // it.
        given("a", "AND", "b", "OR", "c");
        EjbQlPredicats.remove(0);
        assertEquals("b|OR|c", listed());
        given("a", "AND", "b", "OR", "c");
        EjbQlPredicats.remove(2);
        assertEquals("a|OR|c", listed());
        given("a", "AND", "b", "OR", "c");
        EjbQlPredicats.remove(4);
        assertEquals("a|AND|b", listed());
        // Removing "a" inside the brackets leaves "b" alone there, still indented; removing the
        // only predicate of a bracket pair removes the pair and the AND before it.
        given("(", "a", "OR", "b", ")", "AND", "c");
        EjbQlPredicats.remove(1);
        assertEquals("(|   b|)|AND|c", listed());
        given("a", "AND", "(", "b", ")");
        EjbQlPredicats.remove(3);
        assertEquals("a", listed());
        given("(", "a");
        // A "(" with no matching ")" makes remove throw.
        assertThrows(Exception.class, () -> EjbQlPredicats.remove(1));
    }

    @Test
    public void bracketsAreInsertedIndentedAndRemovedWithTheirMatch() throws Exception {
        given("a", "AND", "b", "OR", "c");
        EjbQlPredicats.insertPar(2, 3);
        assertEquals("a|AND|(|   b|   OR|   c|)", listed());
        // The range is end-exclusive: [2, 6) holds the "(" but not its ")", giving 1, while [0, 9)
        // is balanced.
        assertEquals(1, EjbQlPredicats.getNbPar(2, 6));
        assertEquals(0, EjbQlPredicats.getNbPar(0, 9));
        EjbQlPredicats.add(2, true, new EjbQlPredicat("d"));
        EjbQlPredicats.insertPar(0, 9);
        ((EjbQlPredicat) EjbQlPredicats.getPredicats().get(0)).setToNot(true);
        // Setting NOT on the outer "(" shows it as "NOT(", and each bracket level adds three
        // spaces.
        assertEquals("NOT(|   a|   AND|   (|      d|      AND|      b|      OR|      c|   )|)", listed());
        // Removing "NOT(" at index 0 also removes its matching ")" at the end and un-indents the
        // rest.
        EjbQlPredicats.remove(0);
        assertEquals("a|AND|(|   d|   AND|   b|   OR|   c|)", listed());
        assertTrue(EjbQlPredicats.isEnclosed(3, 7));
        assertFalse(EjbQlPredicats.isEnclosed(3, 8));
        // solnorex.parseQL.EjbQlPredicats keeps a list of its own; isEnclosed(1, 1) becomes true
        // only once the ")" is added.
        solnorex.parseQL.EjbQlPredicats.clear();
        solnorex.parseQL.EjbQlPredicats.add(new EjbQlPredicat("("));
        solnorex.parseQL.EjbQlPredicats.add(new EjbQlPredicat("a"));
        assertFalse(solnorex.parseQL.EjbQlPredicats.isEnclosed(1, 1));
        solnorex.parseQL.EjbQlPredicats.add(new EjbQlPredicat(")"));
        assertTrue(solnorex.parseQL.EjbQlPredicats.isEnclosed(1, 1));
    }

    @Test
    public void usedPartsAndSignatureComeFromThePredicates() throws Exception {
        Map aliases = new HashMap();
        EjbQl ejbql = TestSupport.clientEjbQl(TestSupport.start(""), aliases);
        EjbQlPredicats.add(EjbQlPredicats.buildPredicatFromString("commande.dateCde=?2", ejbql, aliases));
        EjbQlPredicats.add(new EjbQlPredicat("AND"));
        EjbQlPredicats.add(EjbQlPredicats.buildPredicatFromString("lignecommande.qte > 3", ejbql, aliases));
        EjbQlPredicats.add(new EjbQlPredicat("AND"));
        EjbQlPredicats.add(EjbQlPredicats.buildPredicatFromString("commande.client.nom LIKE ?1", ejbql, aliases));
        EjbQlPredicats.add(new EjbQlPredicat("AND"));
        EjbQlPredicats.add(EjbQlPredicats.buildPredicatFromString("client.nom IS NULL ", ejbql, aliases));
        // Parts are reported by entity name, including the parts reached through the path
        // commande.client.
        assertEquals("{Client=, Commande=, LigneCommande=}", new TreeMap(EjbQlPredicats.getUsedParts()).toString());
        // The signature follows the parameter numbers, ?1 before ?2, not the order in which the
        // predicates were added.
        assertEquals("java.lang.String nom, java.sql.Date dateCde", EjbQlPredicats.getParamsSignature());
        assertThrows(Exception.class, () -> EjbQlPredicats.buildPredicatFromString("order.nom = 1", ejbql, aliases));
        assertEquals(null, EjbQlPredicats.buildPredicatFromString("client.nom", ejbql, aliases));
    }
}
