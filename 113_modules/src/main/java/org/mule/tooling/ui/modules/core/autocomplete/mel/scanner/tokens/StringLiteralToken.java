/*
 * Scanner token for a string literal, holding only the data given to RichToken and dispatching to
 * visitStringLiteral.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens;

import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.ITokenVisitor;

public class StringLiteralToken extends RichToken
{

	public StringLiteralToken(Object data)
	{
		super(data);
	}

	@Override
	public void accept(ITokenVisitor visitor)
	{
		visitor.visitStringLiteral(this);
	}

}
