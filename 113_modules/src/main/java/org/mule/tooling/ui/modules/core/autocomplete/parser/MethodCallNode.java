/*
 * Parse-tree node for a method call: it holds the called name, an ordered list of argument nodes,
 * an open/closed flag and a link to the container it sits in. addChild, removeLastChild and
 * removeChildren keep each child's parent link in step with the list, setting it to this node on
 * add and to null on removal. accept hands the node to the visitor's method-call callback.
 * getLocation keeps the start of the method location and widens the span to reach past the last
 * argument.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

import java.util.LinkedList;

import org.apache.commons.collections.CollectionUtils;

public class MethodCallNode implements IContainerAwareNode, IContentAwareNode {

    /**
     * Called name; setContent and getContent read and write this same field.
     */
    private String name;
    /**
     * Arguments in source order; getNumberOfArguments simply counts this list, so every child
     * counts as an argument.
     */
    private LinkedList<IASTNode> innerElements;
    private boolean closed;
    private IContainerAwareNode parent;
    /**
     * Location given at construction; returned as is while there are no children, otherwise used
     * as the start of the widened span.
     */
    private MELLocation methodLocation;

    /**
     * Creates a not closed method call node.
     */
    public MethodCallNode(MELLocation methodLocation) {
        this.methodLocation = methodLocation;
        this.innerElements = new LinkedList<IASTNode>();
        this.closed = false;
    }

    public MethodCallNode(String name, MELLocation methodLocation) {
        this(methodLocation);
        this.name = name;
    }

    /**
     * Child count, so 0 for a call with no arguments yet.
     */
    public int getNumberOfArguments() {
        return innerElements.size();
    }

    /**
     * Returns the live list, so changes made through it bypass the parent bookkeeping done by
     * addChild and the remove methods.
     */
    public LinkedList<IASTNode> getChildren() {
        return innerElements;
    }

    /**
     * The child must be non-null since setParent is called on it; it is not taken out of any
     * earlier parent's list.
     */
    public void addChild(IASTNode child) {
        innerElements.add(child);
        child.setParent(this);
    }

    /**
     * Mixes closed, children and name only; parent and location play no part, matching the fields
     * equals compares.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (closed ? 1231 : 1237);
        result = prime * result + ((innerElements == null) ? 0 : innerElements.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final MethodCallNode other = (MethodCallNode) obj;
        if (closed != other.closed)
            return false;
        // Children are compared with isEqualCollection, which matches the same elements with the
        // same counts regardless of their order.
        if (innerElements == null) {
            if (other.innerElements != null)
                return false;
        } else if (!CollectionUtils.isEqualCollection(innerElements, other.innerElements))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("MethodCall");
        stringBuffer.append(closed ? "(Closed) " : "(Open) ");
        stringBuffer.append("name=" + name + ", innerElements=" + innerElements);
        return stringBuffer.toString();
    }

    public void accept(ASTNodeVisitor visitor) {
        visitor.visitMethodCall(this);
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setContent(String content) {
        this.name = content;
    }

    public String getContent() {
        return this.name;
    }

    /**
     * LinkedList.removeLast throws NoSuchElementException on an empty list; the removed node's
     * parent is cleared before returning it.
     */
    public IASTNode removeLastChild() {
        IASTNode removed = innerElements.removeLast();
        removed.setParent(null);
        return removed;
    }

    /**
     * Copies the children, clears each parent link, then swaps in a fresh list, so a list obtained
     * earlier from getChildren still holds the old nodes.
     */
    public LinkedList<IASTNode> removeChildren() {
        LinkedList<IASTNode> removedChildren = new LinkedList<IASTNode>(innerElements);
        for (IASTNode removedChild : removedChildren) {
            removedChild.setParent(null);
        }
        this.innerElements = new LinkedList<IASTNode>();
        return removedChildren;
    }

    public IContainerAwareNode getParent() {
        return parent;
    }

    public void setParent(IContainerAwareNode parent) {
        this.parent = parent;
    }

    /**
     * Example: method at column 10, length 5, offset 20 with last argument at offset 30, length 4
     * yields arguments 15, 20 and 30 - 20 + 4 + 1 = 15, plus the method's document.
     */
    public MELLocation getLocation() {
        if (this.getChildren().isEmpty()) {
            return methodLocation;
        } else {
            MELLocation startLocation = methodLocation;
            MELLocation endLocation = getChildren().get(getChildren().size() - 1).getLocation();
            return new MELLocation(startLocation.getColumn() + startLocation.getLength(), //
                                   startLocation.getOffset(), //
                                   (endLocation.getOffset() - startLocation.getOffset() + endLocation.getLength()) + 1, //+1 because of ')'
                                   methodLocation.getDocument());
        }
    }

}
