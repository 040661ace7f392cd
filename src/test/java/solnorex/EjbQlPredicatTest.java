/*
 * Tests predicate validation and type checking against the example schema. That schema is loaded
 * once for the class, and TestSupport.clientEjbQl returns the Client EjbQl and fills the shared
 * alias map through which every predicate here is parsed.
 */
package solnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import solnorex.swing.TestSupport;

public class EjbQlPredicatTest {
    private static final Map aliases = new HashMap();
    private static EjbQl ejbql;

    @BeforeClass
    public static void startOnTheExampleSchema() throws Exception {
        ejbql = TestSupport.clientEjbQl(TestSupport.start(""), aliases);
    }

    /**
     * Turns checkType into "ok" or the exception message, so the assertions compare strings.
     */
    private static String checkType(EjbQlPredicat pred) {
        try {
            pred.checkType();
            return "ok";
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private static String checkType(String text) throws Exception {
        return checkType(EjbQlPredicats.buildPredicatFromString(text, ejbql, aliases));
    }

    @Test
    public void validerReportsTheFirstMissingField() throws Exception {
        EjbQlPredicat pred = new EjbQlPredicat();
        // Each setter moves valider to the next code: 1, then 2, then 3. A complete predicate, an
        // IS NULL with no value and a bare "(" all give 0.
        assertEquals(1, pred.valider());
        pred.setColumnName("nom");
        assertEquals(2, pred.valider());
        pred.setOper("=");
        assertEquals(3, pred.valider());
        assertEquals(0, EjbQlPredicats.buildPredicatFromString("client.nom IS NULL", ejbql, aliases).valider());
        assertEquals(0, EjbQlPredicats.buildPredicatFromString("client.nom = ?1", ejbql, aliases).valider());
        assertEquals(0, new EjbQlPredicat("(").valider());
    }

    @Test
    public void checkTypeMatchesOperandsAndOperatorsToTheColumnType() throws Exception {
        // The String column nom accepts quoted text, while the int column qte accepts numbers and
        // parameters. LIKE needs a quoted string or a parameter, and BETWEEN fails on nom.
        assertEquals("ok", checkType("client.nom = 'X'"));
        assertEquals("ok", checkType("lignecommande.qte = ?1"));
        assertEquals("ok", checkType("lignecommande.qte = 5"));
        assertEquals("ok", checkType("client.id = 5"));
        assertTrue(checkType("client.nom = 5").startsWith("Type mismatch"));
        assertTrue(checkType("lignecommande.qte = 'X'").startsWith("Type mismatch"));
        assertEquals("ok", checkType("client.nom LIKE 'A%'"));
        assertEquals("ok", checkType("lignecommande.qte LIKE ?1"));
        assertTrue(checkType("client.nom LIKE A%").contains("quoted"));
        assertTrue(checkType("commande.dateCde LIKE 'A%'").contains("java.lang.String instead of java.sql.Date"));
        assertEquals("ok", checkType("lignecommande.qte BETWEEN 1 AND 5"));
        assertEquals("ok", checkType("client.id BETWEEN 1 AND 5"));
        assertTrue(checkType("client.nom BETWEEN 1 AND 5").contains("BETWEEN"));

        // The IN value "(1, 2)" is a String, so it fails on the int column qte and passes on the
        // String column nom.
        EjbQlPredicat in = new EjbQlPredicat();
        in.setPart(ejbql.getPart("LigneCommande"));
        in.setColumnName("qte");
        in.setOper("IN");
        in.setValue("(1, 2)");
        assertTrue(checkType(in).contains("java.lang.String instead of int"));
        in.setPart(ejbql.getPart("Client"));
        in.setColumnName("nom");
        assertEquals("ok", checkType(in));
    }
}
