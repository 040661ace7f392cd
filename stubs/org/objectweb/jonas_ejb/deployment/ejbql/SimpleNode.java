/*
 * Stand-in for JOnAS's EJB-QL parse tree, which no registry serves: the node classes, their
 * visitor and no parser; a caller builds the tree.
 */
package org.objectweb.jonas_ejb.deployment.ejbql;

import java.util.ArrayList;

/**
 * A node of the tree: its value (a path's text, an input parameter's number...), its parent and
 * its children in order.
 */
public class SimpleNode {
    public Object value;
    private SimpleNode parent;
    private final ArrayList children = new ArrayList();

    public SimpleNode jjtGetParent() {
        return parent;
    }

    /**
     * Adds child as the last child of this node and returns this node.
     */
    public SimpleNode add(SimpleNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public Object jjtAccept(EJBQLVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

    /**
     * Each child accepts the visitor in turn, with the same data.
     */
    public Object childrenAccept(EJBQLVisitor visitor, Object data) {
        for (int i = 0; i < children.size(); i++) {
            ((SimpleNode) children.get(i)).jjtAccept(visitor, data);
        }
        return data;
    }
}
