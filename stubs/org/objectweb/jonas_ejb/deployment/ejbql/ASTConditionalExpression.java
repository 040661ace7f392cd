/*
 * Stand-in for JOnAS's EJB-QL parse tree, which no registry serves: the node classes, their
 * visitor and no parser; a caller builds the tree.
 */
package org.objectweb.jonas_ejb.deployment.ejbql;

public class ASTConditionalExpression extends SimpleNode {
    public Object jjtAccept(EJBQLVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
