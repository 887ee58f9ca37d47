/*
 * Scanner token for a comment, holding only the data given to RichToken and dispatching to
 * visitComment.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens;

import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.ITokenVisitor;

public class CommentToken extends RichToken
{

	public CommentToken(Object data)
	{
		super(data);
	}

	@Override
	public void accept(ITokenVisitor visitor)
	{
		visitor.visitComment(this);
	}

}
