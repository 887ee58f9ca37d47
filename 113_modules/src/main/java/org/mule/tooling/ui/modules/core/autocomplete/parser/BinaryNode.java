package org.mule.tooling.ui.modules.core.autocomplete.parser;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * A node with a left and a right operand. The first child added becomes the left operand and the
 * next the right one. Like UnaryOperatorNode, an operator counts as closed exactly when its right
 * operand is set, so removing that operand reopens it. An index access is the exception: its
 * index may be a whole expression, so it stays open until its ']' closes it.
 */
public abstract class BinaryNode implements IContainerAwareNode {

    protected IASTNode left;
    protected IASTNode right;
    private IContainerAwareNode parent;
    private boolean closed;

    public IASTNode getLeft() {
        return left;
    }

    public IASTNode getRight() {
        return right;
    }

    protected void setLeft(IASTNode operand) {
        if (operand != null) {
            operand.setParent(this);
        }
        left = operand;
    }

    protected void setRight(IASTNode operand) {
        if (operand != null) {
            operand.setParent(this);
        }
        right = operand;
    }

    @Override
    public void addChild(IASTNode child) {
        if (left == null) {
            setLeft(child);
        } else {
            setRight(child);
        }
    }

    /**
     * The operands that are set, left first.
     */
    @Override
    public LinkedList<IASTNode> getChildren() {
        LinkedList<IASTNode> children = new LinkedList<IASTNode>();
        if (left != null) {
            children.add(left);
        }
        if (right != null) {
            children.add(right);
        }
        return children;
    }

    @Override
    public boolean isClosed() {
        return this instanceof CollectionAccessNode ? closed : right != null;
    }

    @Override
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Removes the right operand, or the left one when there is no right operand, and detaches it.
     */
    @Override
    public IASTNode removeLastChild() {
        IASTNode removed;
        if (right != null) {
            removed = right;
            setRight(null);
        } else if (left != null) {
            removed = left;
            setLeft(null);
        } else {
            throw new NoSuchElementException();
        }
        removed.setParent(null);
        return removed;
    }

    @Override
    public LinkedList<IASTNode> removeChildren() {
        LinkedList<IASTNode> removed = getChildren();
        for (IASTNode child : removed) {
            child.setParent(null);
        }
        left = null;
        right = null;
        return removed;
    }

    @Override
    public IContainerAwareNode getParent() {
        return parent;
    }

    @Override
    public void setParent(IContainerAwareNode parent) {
        this.parent = parent;
    }

    /**
     * Spans from the first operand to the end of the last one.
     */
    @Override
    public MELLocation getLocation() {
        LinkedList<IASTNode> children = getChildren();
        if (children.isEmpty()) {
            return MELLocation.UNKNOWN_LOCATION;
        }
        MELLocation start = children.getFirst().getLocation();
        MELLocation end = children.getLast().getLocation();
        return new MELLocation(start.getColumn(), start.getOffset(), end.getOffset() - start.getOffset() + end.getLength(),
                start.getDocument());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((left == null) ? 0 : left.hashCode());
        result = prime * result + ((right == null) ? 0 : right.hashCode());
        return result;
    }

    /**
     * Same class and equal operands; parent and location are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        BinaryNode other = (BinaryNode) obj;
        return (left == null ? other.left == null : left.equals(other.left))
                && (right == null ? other.right == null : right.equals(other.right));
    }
}
