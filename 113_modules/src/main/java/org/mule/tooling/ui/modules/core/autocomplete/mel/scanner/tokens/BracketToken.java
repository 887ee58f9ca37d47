/*
 * Scanner token for one of the six bracket characters, pairing the data passed to RichToken with a
 * Bracket constant; visitors receive it through visitBracket.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens;

import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.ITokenVisitor;

public class BracketToken extends RichToken
{

	public enum Bracket
	{
		PARENTHESIS_OPEN("("), PARENTHESIS_CLOSE(")"), BRACKET_OPEN("["), BRACKET_CLOSE(
				"]"), CURLY_BRACE_OPEN("{"), CURLY_BRACE_CLOSE("}");

		private String bracketStr;

		private Bracket(String bracketStr)
		{
			this.bracketStr = bracketStr;
		}

		/**
		 * Compares the exact text against each constant in turn; any other string, including null
		 * or a longer string such as "((", ends in an IllegalArgumentException with no message.
		 */
		public static Bracket fromString(String string)
		{
			for (Bracket bracket : values())
			{
				if (bracket.bracketStr.equals(string))
				{
					return bracket;
				}
			}

			throw new IllegalArgumentException();
		}

		@Override
		public String toString()
		{
			return bracketStr;
		}
	}

	private Bracket bracket;

	public BracketToken(Object data, Bracket bracket)
	{
		super(data);
		this.bracket = bracket;
	}

	/**
	 * The text is converted first, so an unknown bracket string fails before the token is built.
	 */
	public BracketToken(Object data, String bracketStr)
	{
		this(data, Bracket.fromString(bracketStr));
	}

	public Bracket getBracket()
	{
		return bracket;
	}

	@Override
	public void accept(ITokenVisitor visitor)
	{
		visitor.visitBracket(this);
	}

}
