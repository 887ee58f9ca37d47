/*
 * Models a bracketed collection access as a binary operator node with precedence 15. When the
 * right operand is null it is stored as a NullNode. Its location runs from the stored bracket
 * location to the end of the right operand.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

public class CollectionAccessNode extends BinaryNode implements
		IOperatorNode {
    private MELLocation location;
	
	public CollectionAccessNode(MELLocation location) {
        this.location = location;
	}

	@Override
	public void accept(ASTNodeVisitor visitor) {
		visitor.visitCollectionAccessNode(this);
	}

	@Override
	public String toString() {
		String closedStr = isClosed() ? "(Closed)" : "(Open)";
		return "CollectionAccessNode" + closedStr + " [left=" + getLeft()
				+ ", right=" + getRight() + "]";
	}

	@Override
	public int getPrecedence() {
		return 15;
	}
	
	@Override
	protected void setRight(IASTNode operand) {
		if (operand != null) {
			operand.setParent(this);
		}
		right = operand == null ? new NullNode(MELLocation.UNKNOWN_LOCATION) : operand;
	}

    @Override
    public MELLocation getLocation() {
        MELLocation leftLocation = location;
        MELLocation rightLocation = getRight().getLocation();
        // The column is the stored column plus its length. The length runs from the stored offset
        // to the end of the right operand: offset 4 with the right operand at offset 6 and length
        // 3 gives length 5.
        return new MELLocation(leftLocation.getColumn() + leftLocation.getLength(), leftLocation.getOffset(), rightLocation.getOffset() - leftLocation.getOffset() + rightLocation.getLength(), location.getDocument());
    }
}
