/*
 * Starts the program as TestSupport does and checks what startup built from the example schema. It
 * covers columns with their keys and SQL types, the two foreign-key relations and their roles,
 * extra columns from the prefs, and the main window's table list. The extrafields value has a
 * space after its comma, and finding EXTRA2 shows the name is read without that space.
 */
package solnorex.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import solnorex.Column;
import solnorex.DbTable;
import solnorex.Relation;
import solnorex.Solnorex;

public class StartTest {
    @Test
    public void startReadsTheSchemaAndOpensTheMainWindow() throws Exception {
        Solnorex solnorex = TestSupport.start("cmp20.tables.CLIENT.extrafields=EXTRA1, EXTRA2\n");

        // Looking up commande in lower case finds the table, so table lookup ignores case here.
        DbTable commande = solnorex.getTable("commande");
        Column clientId = commande.getColumn("CLIENT_ID");
        assertTrue(clientId.isFk());
        assertFalse(clientId.isPk());
        assertEquals("INTEGER", clientId.getSqlTypeName());
        assertTrue(commande.getColumn("ID").isPk());
        assertEquals("DATE", commande.getColumn("DATE_CDE").getSqlTypeName());
        assertEquals("VARCHAR", solnorex.getTable("CLIENT").getColumn("NOM").getSqlTypeName());
        // getSqlName(true) puts the configured schema before the table name.
        assertEquals("PUBLIC.COMMANDE", commande.getSqlName(true));

        assertEquals(2, solnorex.getRelations().size());
        Relation relation = solnorex.getRelation("FK_COMMANDE_CLIENT");
        // In FK_COMMANDE_CLIENT, the referenced CLIENT is the left table and the referencing
        // COMMANDE the right. The left role targets COMMANDE as many and the right role targets
        // CLIENT as one, and COMMANDE holds that right role.
        assertSame(solnorex.getTable("CLIENT"), relation.getLeftTable());
        assertSame(commande, relation.getRightTable());
        assertSame(commande, relation.getLeftRole().getTarget());
        assertTrue(relation.getLeftRole().isTargetMany());
        assertSame(solnorex.getTable("CLIENT"), relation.getRightRole().getTarget());
        assertFalse(relation.getRightRole().isTargetMany());
        assertTrue(commande.getRelationshipRoles().contains(relation.getRightRole()));

        Column extra = solnorex.getTable("CLIENT").getColumn("EXTRA2");
        assertTrue(extra.isExtraColumn());
        assertEquals("VARCHAR", extra.getSqlTypeName());
        // The request table EJBQLREQUEST and its FUNCTIONNAME column exist once startup is done.
        assertNotNull(solnorex.getTable("EJBQLREQUEST").getColumn("FUNCTIONNAME"));

        JSolnorexFrame frame = TestSupport.window(JSolnorexFrame.class);
        List shown = new ArrayList();
        for (int i = 0; i < frame.jListTables.getModel().getSize(); i++) {
            shown.add(frame.jListTables.getModel().getElementAt(i));
        }
        // Table names are listed in name order, and the first one, CLIENT, is selected.
        assertEquals(List.of("CLIENT", "COMMANDE", "EJBQLREQUEST", "LIGNE_COMMANDE"), shown);
        assertEquals("CLIENT", frame.jListTables.getSelectedValue());
        // The first settings tab belongs to the cmp20 entity-bean settings.
        assertEquals("CMP 2.0 Entity Beans (cmp20)", frame.jSettingsTabPane.getTitleAt(0));
    }
}
