/*
 * Checks that a stored request yields a finder signature returning java.util.Collection, and that
 * getEjbQlForVM prefixes each query line after the first with " *    ".
 */
package solnorex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EjbQlRequestTest {
    @Test
    public void signatureAndTemplateTextAreBuiltFromTheStoredRequest() {
        EjbQlRequest request = new EjbQlRequest();
        request.setFunctionName("findByNom");
        request.setParameters("java.lang.String nom");
        request.setEjbql("SELECT OBJECT(c) FROM Client AS c WHERE\nc.nom = ?1");
        assertEquals("java.util.Collection findByNom(java.lang.String nom)", request.getSignature());
        assertEquals("SELECT OBJECT(c) FROM Client AS c WHERE\n *    c.nom = ?1", request.getEjbQlForVM());
    }
}
