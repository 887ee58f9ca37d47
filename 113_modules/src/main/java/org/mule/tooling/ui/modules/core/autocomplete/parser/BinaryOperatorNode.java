/*
 * Tree node for a binary operator: the operands come from BinaryNode, and this class adds the
 * Operator, its precedence and its own location, and it widens the location to cover both
 * operands.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Operator;

public class BinaryOperatorNode extends BinaryNode implements IContentAwareNode,
		IOperatorNode
{

	private Operator operator;
	private MELLocation location;

	/**
	 * Unknown text yields UNKNOWN_OP, logged by Operator.fromString, rather than an exception.
	 */
	public BinaryOperatorNode(String operatorStr, MELLocation location)
	{
		this.location = location;
		this.operator = Operator.fromString(operatorStr);
	}

	public BinaryOperatorNode(Operator operator, MELLocation location)
	{
		this.operator = operator;
		this.location = location;
	}

	/**
	 * Content is fixed by the operator, so getContent always returns the operator text regardless
	 * of calls here.
	 */
	@Override
	public void setContent(String content)
	{
		// Do nothing
	}

	public Operator getOperator()
	{
		return operator;
	}

	@Override
	public String getContent()
	{
		return operator.toString();
	}

	@Override
	public String toString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("Operator( '");
		stringBuffer.append(operator);
		stringBuffer.append("', left={").append(String.valueOf(getLeft()))
				.append("}, ");
		stringBuffer.append("right={").append(String.valueOf(getRight()));
		stringBuffer.append("} )");
		return stringBuffer.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		// Adds the operator to the hash from BinaryNode, so nodes with equal operands but
		// different operators usually hash apart.
		result = prime * result
				+ ((operator == null) ? 0 : operator.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		BinaryOperatorNode other = (BinaryOperatorNode) obj;
		// Enum constants are compared by identity; the stored location plays no part in equality.
		if (operator != other.operator)
			return false;
		return true;
	}

	@Override
	public void accept(ASTNodeVisitor visitor)
	{
		visitor.visitOperator(this);
	}

	@Override
	public int getPrecedence()
	{
		return operator.getPrecedence();
	}
	
	@Override
	public MELLocation getLocation()
	{
		// Both operands must be set. With a left operand at offset 0, length 1 and a right operand
		// at offset 4, length 2, the span is offset 0 with length 4 - 0 + 2 = 6; only the column
		// comes from the operator's own location.
		MELLocation leftLocation = getLeft().getLocation();
		MELLocation rightLocation = getRight().getLocation();
		return new MELLocation(location.getColumn(), leftLocation.getOffset(),
				rightLocation.getOffset() - leftLocation.getOffset()
						+ rightLocation.getLength(), location.getDocument());
	}

}
