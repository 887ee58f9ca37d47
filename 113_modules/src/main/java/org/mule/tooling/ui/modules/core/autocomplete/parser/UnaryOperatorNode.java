/*
 * Represents a one-operand operator in the expression tree, holding the operator, a single operand
 * in a holder, a parent link and its own source location. addChild stores the operand and sets the
 * operand's parent back to this node, and the node counts as closed once an operand is present.
 * Precedence is taken from the operator, and the reported location stretches from the operator to
 * the end of the operand.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

import com.google.common.collect.Lists;

import java.util.LinkedList;

import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Operator;
import org.mule.tooling.utils.ObjectHolder;

public class UnaryOperatorNode implements IContentAwareNode, IOperatorNode {

    private final Operator operator;

    private ObjectHolder<IASTNode> operand = new ObjectHolder<IASTNode>();

    private IContainerAwareNode parent;

    private MELLocation location;

    /**
     * Looks the operator up by its text through Operator.fromString.
     */
    public UnaryOperatorNode(String operatorStr, MELLocation location) {
        this.location = location;
        operator = Operator.fromString(operatorStr);
    }

    public UnaryOperatorNode(Operator operator, MELLocation location) {
        this.operator = operator;
        this.location = location;
    }

    @Override
    public void setContent(String name) {
        //We don't support this.
    }

    public Operator getOperator() {
        return operator;
    }

    public IASTNode getOperand() {
        return operand.get();
    }

    public String getContent() {
        return operator.toString();
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Operator( '");
        stringBuffer.append(operator);
        stringBuffer.append("', operand={").append(String.valueOf(getOperand())).append("} ");

        return stringBuffer.toString();
    }

    @Override
    public void accept(ASTNodeVisitor visitor) {
        visitor.visitUnaryOperator(this);
    }

    public int getPrecedence() {
        return operator.getPrecedence();
    }

    public IContainerAwareNode getParent() {
        return parent;
    }

    public void setParent(IContainerAwareNode parent) {
        this.parent = parent;
    }

    /**
     * Replaces any earlier operand rather than appending, because the node holds only one.
     */
    public void addChild(IASTNode child) {
        operand.set(child);
        child.setParent(this);
    }

    /**
     * Returns a new one-element list whose element is null when no operand is set, so the list is
     * never empty.
     */
    public LinkedList<IASTNode> getChildren() {
        LinkedList<IASTNode> newList = Lists.newLinkedList();
        newList.add(operand.get());
        return newList;
    }

    public boolean isClosed() {
        return !operand.isNull();
    }

    public void setClosed(boolean b) {
        //Do nothing
    }

    /**
     * Since getChildren always has one element, this yields the operand or null.
     */
    public IASTNode getChild() {
        return getChildren().isEmpty() ? null : getChildren().get(0);
    }

    /**
     * Clearing the operand makes isClosed false again.
     */
    @Override
    public IASTNode removeLastChild() {
        IASTNode removed = operand.get();
        operand.set(null);
        return removed;
    }

    @Override
    public LinkedList<IASTNode> removeChildren() {
        LinkedList<IASTNode> removedChildren = Lists.newLinkedList();
        removedChildren.add(removeLastChild());
        return removedChildren;
    }

    /**
     * Hash and equality use only the operator, so nodes with the same operator but different
     * operands or locations compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((operator == null) ? 0 : operator.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        UnaryOperatorNode other = (UnaryOperatorNode) obj;
        if (operator != other.operator) return false;
        return true;
    }

    /**
     * Example: operator at offset 4 and operand at offset 5 with length 3 gives length 5-4+3=4,
     * covering offsets 4 to 7; column and document come from the operator.
     */
    public MELLocation getLocation() {
        if (getChild() == null) return this.location;
        MELLocation rightLocation = getChild().getLocation();
        return new MELLocation(this.location.getColumn(), this.location.getOffset(),
                rightLocation.getOffset()-this.location.getOffset() + rightLocation.getLength(), this.location.getDocument());
    }
}
