/*
 * Scanner token for an operator, storing the resolved Operator next to the data given to RichToken
 * and dispatching to visitOperator.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens;

import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.ITokenVisitor;

public class OperatorToken extends RichToken
{

	private Operator operator;

	public OperatorToken(Object data, Operator operator)
	{
		super(data);
		this.operator = operator;
	}

	/**
	 * Unknown text does not throw here: Operator.fromString logs it, and the token then carries
	 * UNKNOWN_OP.
	 */
	public OperatorToken(Object data, String operatorStr)
	{
		this(data, Operator.fromString(operatorStr));
	}

	public Operator getOperator()
	{
		return operator;
	}

	@Override
	public void accept(ITokenVisitor visitor)
	{
		visitor.visitOperator(this);
	}

}
