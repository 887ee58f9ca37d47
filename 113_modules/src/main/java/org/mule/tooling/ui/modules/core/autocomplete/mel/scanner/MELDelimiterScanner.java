/*
 * Builds a scanner with one inline rule that groups each run of the characters '#', '[' and ']'
 * into a single bold black token, so the delimiters around an expression stand out. Every other
 * character gets the scanner's default token.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner;

import java.util.ArrayList;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class MELDelimiterScanner extends RuleBasedScanner {

	/* Colors */
	public static final Color REGULAR_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

	public MELDelimiterScanner() {
		super();
		ArrayList<IRule> rules = new ArrayList<IRule>();
		
		final Token delimiterToken = new Token(new TextAttribute(REGULAR_COLOR,null,SWT.BOLD));
		
		IRule rule = new IRule() {
			
			private boolean isDelimiter(char character) {
				if (character =='#' || character == '[' || character == ']') {
					return true;
				}
				return false;
			}
			
			public IToken evaluate(ICharacterScanner scanner) {
				int c = scanner.read();
				if (isDelimiter((char) c)) {
					// Consumes the longest run of delimiters. For example, "#[payload]" yields
					// "#[" as one token and, later, "]" as another. End of input reads as -1,
					// which casts to a non-delimiter char and stops the loop.
					do {
						c = scanner.read();
					} while (isDelimiter((char) c));
					// Gives back the first non-delimiter read. On a miss, the unread in the
					// fallthrough returns the scanner to where it started.
					scanner.unread();
					return delimiterToken;
				}
				scanner.unread();
				return Token.UNDEFINED;
			}
		};

		rules.add(rule);
		setRules(rules.toArray(new IRule[rules.size()]));
	}

}
