package solnorex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import solnorex.DbTable;
import solnorex.EjbQlRequest;
import solnorex.swing.TestSupport;

public class QueryTableSQLTest {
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
        QueryTableSQL.update("Client", "findB", "CLIENT", "", "SELECT b", "", false);
        QueryTableSQL.update("Client", "findA", "CLIENT", "int qte", "SELECT a", "first", false);
        QueryTableSQL.update("Client", "findA", "CLIENT", "java.lang.String nom ", " SELECT a2", "second", true);

        assertArrayEquals(new String[] {"findA", "findB"}, QueryTableSQL.getRq("Client"));
        assertEquals(List.of("findA", "findB"), loaded("CLIENT"));
        assertEquals(List.of(), loaded("COMMANDE"));
        EjbQlRequest request = QueryTableSQL.loadRq("Client", "findA");
        assertEquals("SELECT a2 second java.lang.String nom", request.getEjbql() + " " + request.getDescription() + " " + request.getParameters());
        assertTrue(request.isDistinct());

        QueryTableSQL.deleteRq("Client", "findB");
        assertArrayEquals(new String[] {"findA"}, QueryTableSQL.getRq("Client"));
        assertEquals("l''objet", QueryTableSQL.db2Format(" l'objet "));
    }
}
