/*
 * Scanner token for a number literal, holding only the data given to RichToken and dispatching to
 * visitNumberLiteral.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens;

import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.ITokenVisitor;

public class NumberLiteralToken extends RichToken
{

	public NumberLiteralToken(Object data)
	{
		super(data);
	}

	@Override
	public void accept(ITokenVisitor visitor)
	{
		visitor.visitNumberLiteral(this);
	}

}
