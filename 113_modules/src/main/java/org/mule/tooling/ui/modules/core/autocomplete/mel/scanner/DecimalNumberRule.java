package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * A rule for detecting decimal numbers.
 */
public class DecimalNumberRule implements IRule {

	/** The token to be returned when the rule succeeds. */
	protected IToken fToken;
	/** The column constraint. */
	protected int fColumn = UNDEFINED;
	/** Internal setting for the un-initialized column constraint. */
	protected static final int UNDEFINED = -1;

	/**
	 * Creates a rule for the given token.
	 * 
	 * @param fToken
	 *            The token to be returned on success, must not be
	 *            <code>null</code>
	 */
	public DecimalNumberRule(IToken fToken) {
		Assert.isNotNull(fToken);
		this.fToken = fToken;
	}

	/*
	 * Sets the column constraint; a negative column means no constraint.
	 */
	public void setColumnConstraint(int column) {
		// Negative values turn the constraint off.
		if (column < 0)
			column = UNDEFINED;
		fColumn = column;
	}

	/*
	 * @see IRule#evaluate(ICharacterScanner)
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		int c = scanner.read();
		if (Character.isDigit((char) c)) {
			// The digit is already read, so the start column is the current one minus one.
			if (fColumn == UNDEFINED || (fColumn == scanner.getColumn() - 1)) {
				// Takes at most one dot: "1.2.3" yields "1.2", "12." keeps its dot.
				int dotFound = 0;
				do {
					c = scanner.read();
					if (c == '.') {
						++dotFound;
					}
				} while (Character.isDigit((char) c) || (c == '.' && dotFound <= 1));
				scanner.unread();
				return fToken;
			}
		}

		// Restores the position for the next rule.
		scanner.unread();
		return Token.UNDEFINED;
	}
}
