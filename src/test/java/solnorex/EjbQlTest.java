/*
 * Checks which entities and aliases the Client EjbQl reaches through the example schema's
 * relations, and that disabling a relation role drops the entity on its far side.
 */
package solnorex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import solnorex.swing.TestSupport;

public class EjbQlTest {
    private static String objet(Map aliases, String alias) {
        return ((EjbQlALias) aliases.get(alias)).getObjet();
    }

    @Test
    public void clientReachesItsEntitiesThroughEnabledRoles() throws Exception {
        Solnorex solnorex = TestSupport.start("");
        Map aliases = new HashMap();
        EjbQl ejbql = TestSupport.clientEjbQl(solnorex, aliases);
        assertArrayEquals(new String[] {"Client", "Commande", "LigneCommande"}, ejbql.getPartRequest());
        assertEquals("client_obj", ejbql.getQlObject());
        // The root part's variable name is the string "null"; each other part carries its relation
        // path from the root.
        assertEquals("null", ((EjbQlPart) ejbql.getParts().get(0)).getVariableName());
        assertEquals(".commandes", ((EjbQlPart) ejbql.getParts().get(1)).getVariableName());
        assertEquals(".lignecommandes", ((EjbQlPart) ejbql.getParts().get(2)).getVariableName());

        // To-many entities are keyed by their lower-case name, and to-one links by their path from
        // the entity that holds them.
        assertEquals("[client, commande, commande.client, lignecommande, lignecommande.commande, lignecommande.commande.client]",
                new TreeMap(aliases).keySet().toString());
        assertEquals("Client.commandes", ((EjbQlALias) aliases.get("commande")).getEtendu());
        assertEquals("LigneCommande", objet(aliases, "lignecommande"));
        assertEquals("Commande", objet(aliases, "lignecommande.commande"));
        assertEquals("Client", objet(aliases, "lignecommande.commande.client"));

        // Disabling the left role of FK_LIGNE_COMMANDE_COMMANDE removes LigneCommande from the
        // parts of a freshly built EjbQl.
        solnorex.getRelation("FK_LIGNE_COMMANDE_COMMANDE").getLeftRole().setEnabled(false);
        assertArrayEquals(new String[] {"Client", "Commande"}, TestSupport.clientEjbQl(solnorex, new HashMap()).getPartRequest());
    }
}
