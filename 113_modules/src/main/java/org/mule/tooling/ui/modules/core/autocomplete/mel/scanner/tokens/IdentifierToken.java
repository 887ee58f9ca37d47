/*
 * Scanner token for an identifier, holding only the data given to RichToken and dispatching to
 * visitIdentifier.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens;

import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.ITokenVisitor;

public class IdentifierToken extends RichToken
{
	public IdentifierToken(Object data)
	{
		super(data);
	}

	@Override
	public void accept(ITokenVisitor visitor)
	{
		visitor.visitIdentifier(this);
	}
}
