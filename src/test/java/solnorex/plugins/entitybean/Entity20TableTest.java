/*
 * Checks how Entity20Table names a table's bean class, its columns and its relationship roles. It
 * first derives them from the SQL names alone, then again after the shared Prefs are reloaded with
 * overrides. The same Entity20Table instance is asked both times, so its getters read the prefs
 * when called, not when the instance is built.
 */
package solnorex.plugins.entitybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import solnorex.Column;
import solnorex.DbTable;
import solnorex.Prefs;
import solnorex.Relation;

public class Entity20TableTest {
    /**
     * Builds a table with one DATE column that is neither key nor extra, which is enough to name a
     * bean and one field.
     */
    private static DbTable table(String name, String column) {
        DbTable table = new DbTable(name, null);
        table.getColumnsForUpdate().add(new Column(column, "DATE", false, false, false));
        return table;
    }

    @Test
    public void namesAreDerivedFromTheSchemaUnlessThePrefsSetThem() throws Exception {
        // Loads an empty prefs file made under target, so the first assertions show the names
        // derived with no overrides.
        File prefs = File.createTempFile("prefs", ".properties", new File("target"));
        Prefs.getInstance().load(prefs);
        DbTable client = table("CLIENT", "NOM");
        DbTable ligne = table("LIGNE_COMMANDE", "DATE_CDE");
        Relation relation = new Relation("FK", client, ligne);
        Entity20Table en20t = new Entity20Table(ligne);

        // With no prefs, the class name comes from the SQL name: LIGNE_COMMANDE splits at the
        // underscore and each word is capitalised, giving LigneCommande. The column DATE_CDE
        // becomes the field dateCde.
        assertEquals("LigneCommande", en20t.getBaseClassName());
        assertEquals("", en20t.getExtentTableName());
        assertEquals("DATE_CDE", en20t.getColumn("dateCde").getSqlName());
        // The client's role toward the line table is named in the plural, LigneCommandes, while
        // the line's role toward the client is the singular Client.
        assertEquals("LigneCommandes", new Entity20Table(client).getCapitalisedVariableName(relation.getLeftRole()));
        assertEquals("Client", en20t.getCapitalisedVariableName(relation.getRightRole()));
        // getColumn looks a column up by its variable name, so passing the SQL name throws.
        assertThrows(IllegalArgumentException.class, () -> en20t.getColumn("DATE_CDE"));

        // Overrides are keyed under cmp20.tables.<table>: a base class name, a parent table in
        // extends, and a column's variable name.
        Files.writeString(prefs.toPath(), "cmp20.tables.LIGNE_COMMANDE.baseclassname=OrderLine\n"
                + "cmp20.tables.LIGNE_COMMANDE.extends=CLIENT\n"
                + "cmp20.tables.LIGNE_COMMANDE.columns.DATE_CDE.variablename=day\n"
                + "cmp20.tables.CLIENT.baseclassname=customer\n");
        Prefs.getInstance().load(prefs);
        assertEquals("OrderLine", en20t.getBaseClassName());
        assertEquals("CLIENT", en20t.getExtentTableName());
        assertEquals("DATE_CDE", en20t.getColumn("day").getSqlName());
        // Once dateCde is overridden by day, the derived name no longer resolves.
        assertThrows(IllegalArgumentException.class, () -> en20t.getColumn("dateCde"));
        assertEquals("OrderLines", new Entity20Table(client).getCapitalisedVariableName(relation.getLeftRole()));
        // Role names follow the target's base class name and are capitalised: customer shows as
        // Customer, and the plural is built on OrderLine.
        assertEquals("Customer", en20t.getCapitalisedVariableName(relation.getRightRole()));
    }
}
