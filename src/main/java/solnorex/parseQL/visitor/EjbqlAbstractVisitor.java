package solnorex.parseQL.visitor;

import java.util.Stack;

import org.objectweb.jonas_ejb.deployment.ejbql.ASTEJBQL;
import org.objectweb.jonas_ejb.deployment.ejbql.EJBQLVisitor;
import org.objectweb.jonas_ejb.deployment.ejbql.SimpleNode;

/**
 * Parcours d'un arbre EJB-QL. Each node dispatches itself, through its jjtAccept, to the visit
 * method of its own type; the default visit goes on to the children with the same data.
 */
public abstract class EjbqlAbstractVisitor implements EJBQLVisitor {

    /**
     * Starts the walk at the root with an empty Stack as data.
     */
    public Object visit(ASTEJBQL node) {
        return visit(node, new Stack());
    }

    public Object visit(ASTEJBQL node, Object data) {
        return visit((SimpleNode) node, data);
    }

    public Object visit(SimpleNode node, Object data) {
        return node.childrenAccept(this, data);
    }
}
