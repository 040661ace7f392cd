/*
 * Checks that EjbQlInputParVisitor pairs each input parameter in a hand-built EJB-QL tree with the
 * path it is tested against. The helpers node and where build a query of the form SELECT o FROM
 * Order o WHERE condition. Only the condition changes from case to case. The visitor does its work
 * in the constructor, so getMembers can be read right after new. The tests fix which shapes give
 * pairs, a path followed by its parameters in tree order, and which shapes give none.
 */
package solnorex.parseQL.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.objectweb.jonas_ejb.deployment.ejbql.*;

public class EjbQlInputParVisitorTest {
    /**
     * Sets the token value on a new node and returns that node, so a node and its value fit inside
     * one add chain. Paths carry text such as "o.name", and input parameters carry their Integer
     * position.
     */
    private static SimpleNode node(SimpleNode node, Object value) {
        node.value = value;
        return node;
    }

    /**
     * Builds SELECT o FROM Order AS o WHERE condition, with the schema name and the identifier as
     * separate children of the range declaration.
     */
    private static ASTEJBQL where(SimpleNode condition) {
        ASTEJBQL tree = new ASTEJBQL();
        tree.add(new ASTSelectClause().add(new ASTSelectExpression().add(node(new ASTIdentificationVariable(), "o"))))
            .add(new ASTFromClause().add(new ASTRangeVariableDeclaration()
                .add(node(new ASTAbstractSchemaName(), "Order")).add(node(new ASTIdentifier(), "o"))))
            .add(new ASTWhereClause().add(condition));
        return tree;
    }

    @Test
    public void pathsBeforeTheirParametersArePaired() throws Exception {
        // Two predicates sit under one conditional term: a comparison and a LIKE, each with its
        // path first.
        EjbQlInputParVisitor visitor = new EjbQlInputParVisitor(where(new ASTConditionalTerm()
                .add(new ASTComparisonExpression().add(node(new ASTPath(), "o.name")).add(node(new ASTInputParameter(), 1)))
                .add(new ASTLikeExpression().add(node(new ASTPath(), "o.city")).add(node(new ASTInputParameter(), 2)))));
        assertEquals(2, visitor.getMembers().size());
        EjbQlInputParVisitor.Member name = (EjbQlInputParVisitor.Member) visitor.getMembers().get(0);
        EjbQlInputParVisitor.Member city = (EjbQlInputParVisitor.Member) visitor.getMembers().get(1);
        // Members come back in the order their predicates appear, each path with the number of the
        // parameter that follows it.
        assertEquals("o.name 1 o.city 2", name.getVar() + " " + name.getPar() + " " + city.getVar() + " " + city.getPar());

        // BETWEEN puts two parameters after one path, so o.qty is paired twice, with 1 and then
        // with 2, before IN adds o.city with 3.
        visitor = new EjbQlInputParVisitor(where(new ASTConditionalTerm()
                .add(new ASTBetweenExpression().add(node(new ASTPath(), "o.qty")).add(node(new ASTInputParameter(), 1)).add(node(new ASTInputParameter(), 2)))
                .add(new ASTInExpression().add(node(new ASTPath(), "o.city")).add(node(new ASTInputParameter(), 3)))));
        StringBuilder members = new StringBuilder();
        for (Object member : visitor.getMembers()) {
            members.append(((EjbQlInputParVisitor.Member) member).getVar()).append(" ").append(((EjbQlInputParVisitor.Member) member).getPar()).append(";");
        }
        assertEquals("o.qty 1;o.qty 2;o.city 3;", members.toString());
    }

    @Test
    public void reversedComparisonAndStringFunctionGiveNoMember() throws Exception {
        // A parameter placed before the path, as in ?1 = o.name, gives no pair.
        assertTrue(new EjbQlInputParVisitor(where(new ASTComparisonExpression()
                .add(node(new ASTInputParameter(), 1)).add(node(new ASTPath(), "o.name")))).getMembers().isEmpty());
        // A path and a parameter inside a string function, compared with another path, give no
        // member either.
        assertTrue(new EjbQlInputParVisitor(where(new ASTComparisonExpression()
                .add(new ASTFunctionsReturningStrings().add(node(new ASTPath(), "o.name")).add(node(new ASTInputParameter(), 1)))
                .add(node(new ASTPath(), "o.city")))).getMembers().isEmpty());
    }
}
