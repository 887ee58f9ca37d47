/*
 * Scanner token for a keyword, storing the resolved Keyword next to the data given to RichToken
 * and dispatching to visitKeyword.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens;

import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.ITokenVisitor;

public class KeywordToken extends RichToken
{

	private Keyword keyword;

	/**
	 * Resolves the text through Keyword.fromString, then delegates to the other constructor.
	 */
	public KeywordToken(Object data, String keywordStr)
	{
		this(data, Keyword.fromString(keywordStr));
	}

	public KeywordToken(Object data, Keyword keyword)
	{
		super(data);
		this.keyword = keyword;
	}

	@Override
	public void accept(ITokenVisitor visitor)
	{
		visitor.visitKeyword(this);
	}

	public Keyword getKeyword()
	{
		return keyword;
	}

}
