/*
 * Operator symbols of the expression language, each paired with its text and a precedence number
 * from 0 for the semicolon up to 20 for the UNKNOWN_OP placeholder; tokens and binary nodes
 * resolve their text here and read the precedence.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens;

import org.mule.tooling.core.MuleCorePlugin;

public enum Operator
{
	UNKNOWN_OP("unknown", 20), DOT(".", 15), QUESTION_MARK_DOT(".?", 15), INCREMENT(
			"++", 14), DECREMENT("--", 14), TILDE("~", 13), EXCLAMATION("!", 13), PERCENTAGE(
			"%", 12), DIVISION("/", 12), MULTIPLICATION("*", 12), PLUS("+", 11), MINUS(
			"-", 11), LESS_THAN("<", 9), GREATER_THAN(">", 9), LESS_EQUALS(
			"<=", 9), GREAT_EQUALS(">=", 9), EQUAL_EQUAL("==", 8), DIFFERENT("!=", 8), AMPERSAND(
			"&", 7), CARET("^", 6), PIPE("|", 5), AND("&&", 4), OR("||", 3), QUESTION_MARK(
			"?", 2), COLON(":", 2), EQUAL("=", 1), NEW("new", 14), COMMA(",", 15), SEMICOLON(
			";", 0);

	private final String operatorStr;
	private final int precedence;

	private Operator(String operatorStr, int precedence)
	{
		this.operatorStr = operatorStr;
		this.precedence = precedence;
	}

	/**
	 * Exact-text linear search; unlike Bracket.fromString, an unmatched string does not throw but
	 * is logged together with an IllegalArgumentException, and UNKNOWN_OP is returned. The text
	 * "unknown" matches UNKNOWN_OP directly, without logging.
	 */
	public static Operator fromString(String string)
	{
		for (Operator operator : values())
		{
			if (operator.operatorStr.equals(string))
			{
				return operator;
			}
		}

		String message = new StringBuilder("No operator defined for string: \"")
				.append(string).append("\"").toString();
		MuleCorePlugin.logError(message, new IllegalArgumentException(message));
		return UNKNOWN_OP;
	}

	public int getPrecedence()
	{
		return precedence;
	}

	@Override
	public String toString()
	{
		return operatorStr;
	}

	/**
	 * A substring test over every operator's text, so "a.b" is true through DOT, and any text
	 * containing "-", ",", "new" or "unknown" is also true.
	 */
	public static boolean containsOperator(String s)
	{
		for (Operator operator : values())
		{
			if (s.contains(operator.toString()))
			{
				return true;
			}
		}
		return false;
	}
}
