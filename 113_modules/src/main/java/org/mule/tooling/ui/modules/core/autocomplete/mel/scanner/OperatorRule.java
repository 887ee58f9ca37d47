/*
 * Recognizes MEL operator characters and returns each match as a new OperatorToken drawn in
 * MELScanner's regular color. It reads one character, and if that character is an operator it
 * looks at the next one to decide between a two-character and a one-character operator.
 * Non-operators are unread so that later rules can try them.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.OperatorToken;

/**
 * Rule for matching MEL operators
 */
public final class OperatorRule implements IRule {

	private static final char[] OPERATORS = { ';', '.', '=', '/', '+', '-', '*', '<', '>', ':', '?', '!', ',', '|',
			'&', '^', '%', '~', };
	private static final char[] DOUBLE_OPERATORS = { '&', '|', '-', '+' };
	private static final char[] COMPARATORS = { '<', '>', '!', '=' };

	private boolean isInArray(char ch, char[] array) {
		for (int j = 0; j < array.length; j++) {
			if (array[j] == ch) {
				return true;
			}
		}
		return false;
	}

	private boolean isOperator(char ch) {
		return isInArray(ch, OPERATORS);
	}

	private boolean isDoubleOperator(char ch) {
		return isInArray(ch, DOUBLE_OPERATORS);
	}

	private boolean isComparator(char ch) {
		return isInArray(ch, COMPARATORS);
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		char firstChar = (char) scanner.read();
		if (isOperator(firstChar)) {
			char secondChar = (char) scanner.read();

			// Repeated pairs form one token only for &, |, - and +, which gives "&&", "||", "--"
			// and "++". Comparators followed by '=' give "<=", ">=", "!=" and "==". So "+=" comes
			// out as "+" and then "=".
			boolean doubleOp = secondChar == firstChar && isDoubleOperator(firstChar);
			boolean doubleCmp = isComparator(firstChar) && secondChar == '=';
			if (doubleOp || doubleCmp) {
				char[] chars = new char[] { firstChar, secondChar };
				return createOperatorToken(new String(chars));
			} else {
				// Returns the look-ahead character, which may be the end-of-input marker, to the
				// scanner.
				scanner.unread();
				return createOperatorToken(firstChar);
			}
		} else {
			// Restores the position so that the next rule in MELScanner's list sees the same
			// character.
			scanner.unread();
			return Token.UNDEFINED;
		}
	}

	private OperatorToken createOperatorToken(char ch) {
		return createOperatorToken(String.valueOf(ch));
	}

	private OperatorToken createOperatorToken(String s) {
		return new OperatorToken(new TextAttribute(MELScanner.REGULAR_COLOR), s);
	}
}
