/*
 * Checks the stored-finder calls of QueryTableSQL and LoadDbTableFromDatabase, which keep EJB-QL
 * requests in the EJBQLREQUEST table keyed by bean and function name. Both classes reach the
 * database through a static _solnorex field. TestSupport.start sets it for QueryTableSQL, and the
 * tests copy it to LoadDbTableFromDatabase before calling. The last test points both classes at a
 * driver that cannot load and checks which calls throw and which return empty results.
 */
package solnorex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import solnorex.DbTable;
import solnorex.EjbQlRequest;
import solnorex.Solnorex;
import solnorex.SolnorexException;
import solnorex.SolnorexTask;
import solnorex.swing.TestSupport;

public class QueryTableSQLTest {
    /**
     * Collects the function names that load passes to addEjbQL for that table, sorted so the
     * stored order does not matter.
     */
    private static List<String> loaded(String table) {
        List<String> functions = new ArrayList<>();
        QueryTableSQL.load(new DbTable(table, null) {
            public void addEjbQL(EjbQlRequest request) {
                functions.add(request.getFunctionName());
            }
        });
        functions.sort(null);
        return functions;
    }

    @Test
    public void requestsAreStoredOncePerFunctionAndFoundAgain() throws Exception {
        TestSupport.start("");
        // The second update of findA replaces the first instead of adding a row, so getRq lists
        // two functions.
        QueryTableSQL.update("Client", "findB", "CLIENT", "", "SELECT b", "", false);
        QueryTableSQL.update("Client", "findA", "CLIENT", "int qte", "SELECT a", "first", false);
        QueryTableSQL.update("Client", "findA", "CLIENT", "java.lang.String nom ", " SELECT a2", "second", true);

        // findA comes back before findB although it was stored second.
        assertArrayEquals(new String[] {"findA", "findB"}, QueryTableSQL.getRq("Client"));
        assertEquals(List.of("findA", "findB"), loaded("CLIENT"));
        // load selects requests by table name, so COMMANDE gets none of CLIENT's requests.
        assertEquals(List.of(), loaded("COMMANDE"));
        EjbQlRequest request = QueryTableSQL.loadRq("Client", "findA");
        // Stored values come back trimmed: " SELECT a2" and "java.lang.String nom " lose their
        // outer spaces.
        assertEquals("SELECT a2 second java.lang.String nom", request.getEjbql() + " " + request.getDescription() + " " + request.getParameters());
        assertTrue(request.isDistinct());

        QueryTableSQL.deleteRq("Client", "findB");
        assertArrayEquals(new String[] {"findA"}, QueryTableSQL.getRq("Client"));
        // db2Format trims the text and doubles each single quote, so it can sit inside an SQL
        // string literal.
        assertEquals("l''objet", QueryTableSQL.db2Format(" l'objet "));

        // LoadDbTableFromDatabase keeps its own static handle, so it is pointed at the same
        // Solnorex before use.
        LoadDbTableFromDatabase._solnorex = QueryTableSQL._solnorex;
        LoadDbTableFromDatabase.update("Client", "findC", "CLIENT", "", "SELECT c", "", true);
        assertTrue(LoadDbTableFromDatabase.loadRq("Client", "findC").isDistinct());
        // A description too long for its column is reported as SolnorexException.
        assertThrows(SolnorexException.class, () -> LoadDbTableFromDatabase.update("Client", "findD", "CLIENT", "", "SELECT d",
                "a description longer than the sixty-four characters of its column", false));
    }

    @Test
    public void theRequestTableIsCreatedInTheConfiguredSchema() throws Exception {
        // With the example tables in VENTES, the request table is qualified with that schema, and
        // a stored request can be read back from it.
        Solnorex solnorex = TestSupport.start("", "VENTES");
        assertEquals("VENTES.EJBQLREQUEST", solnorex.getTable("EJBQLREQUEST").getSqlName(true));
        QueryTableSQL.update("Client", "findA", "CLIENT", "", "SELECT a", "", false);
        assertArrayEquals(new String[] {"findA"}, QueryTableSQL.getRq("Client"));
    }

    @Test
    public void anUnreachableDatabaseIsReportedToTheCallers() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("driver", "no.such.Driver");
        // The driver class cannot be loaded, so no connection can be made.
        Solnorex solnorex = new Solnorex(new SolnorexTask(settings));
        solnorex.getTables().add(new DbTable("EJBQLREQUEST", null));
        QueryTableSQL._solnorex = solnorex;
        LoadDbTableFromDatabase._solnorex = solnorex;
        // Reads fail quietly: getRq returns an empty array, loadRq returns null and load adds
        // nothing.
        assertEquals(0, QueryTableSQL.getRq("Client").length);
        assertNull(QueryTableSQL.loadRq("Client", "findA"));
        assertEquals(List.of(), loaded("CLIENT"));
        // deleteRq returns without throwing, while update throws SolnorexException and
        // createQueryTable lets its SQLException through.
        QueryTableSQL.deleteRq("Client", "findA");
        assertThrows(SolnorexException.class, () -> QueryTableSQL.update("Client", "findA", "CLIENT", "", "SELECT a", "", false));
        assertThrows(SQLException.class, QueryTableSQL::createQueryTable);
        assertEquals(0, LoadDbTableFromDatabase.getRq("Client").length);
    }
}
