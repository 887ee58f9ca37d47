/*
 * Builds the ordered rule list that tokenizes MEL text for coloring and for the typed tokens that
 * ITokenVisitor receives. The order is comments, strings, numbers, whitespace, words, operators
 * and then brackets. RuleBasedScanner tries the rules in list order and keeps the first match, so
 * rules that begin with characters OperatorRule also accepts must come ahead of it. The Keyword
 * enum, the MEL context names and the Bracket enum each add their own tokens, and any character
 * left unmatched falls back to the scanner's default token.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner;

import java.util.ArrayList;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.BracketToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.CommentToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.IdentifierToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Keyword;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.KeywordToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.NumberLiteralToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.StringLiteralToken;

public class MELScanner extends RuleBasedScanner {

	/* Colors */
	public static final Color STRING_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED);
	public static final Color COMMENT_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
	public static final Color KEYWORD_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE);
	public static final Color NUMBER_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW);
	public static final Color REGULAR_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

	/**
	 * Context names drawn like keywords but reported as identifiers. See the loop below.
	 */
	private final static String[] MEL_KEYWORDS = new String[]{"payload","message","server","mule","app","flowVars","sessionVars","recordVars","validator"};
	
	public MELScanner() {
		super();
		ArrayList<IRule> rules = new ArrayList<IRule>();
		
		Token commentToken = new CommentToken(new TextAttribute(COMMENT_COLOR));
		Token stringToken = new StringLiteralToken(new TextAttribute(STRING_COLOR));
		Token numberToken = new NumberLiteralToken(new TextAttribute(NUMBER_COLOR));
		Token identifierToken = new IdentifierToken(new TextAttribute(REGULAR_COLOR));
		
		
		// With no end sequence the comment runs to the end of the line, and the true flag lets it
		// also close at the end of input. It sits ahead of OperatorRule so that "//" is not read
		// as two '/' operators.
		SingleLineRule singleLineCommentRule = new SingleLineRule("//", null, commentToken, '\\',true);
		rules.add(singleLineCommentRule);
		
		rules.add(new MultiLineRule("/*", "*/", commentToken, '\\'));
		// Double- and single-quoted strings stay within one line and accept backslash escapes. The
		// true flag still yields a string token when input ends before the closing quote.
		rules.add(new SingleLineRule("\"", "\"", stringToken, '\\',true));
		rules.add(new SingleLineRule("'", "'", stringToken, '\\',true));
		
		// Comes before OperatorRule so that dots inside a number stay in the number. For example,
		// "1.5" is one number token. In "1.2.3" the second dot stops the rule, so the input splits
		// into "1.2", then "." as an operator, then "3".
		rules.add(new DecimalNumberRule(numberToken));
		rules.add(new WhitespaceRule(new IWhitespaceDetector() {

			public boolean isWhitespace(char c) {
				return Character.isWhitespace(c);
			}
		}));

		// Words follow Java identifier rules, so digits cannot start one and numbers reach
		// DecimalNumberRule first. The false flag makes matching case-sensitive. Any word not
		// registered below gets the plain identifierToken.
		WordRule identifierAndKeywordsRule = new WordRule(new IWordDetector() {

			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		}, identifierToken, false);
		for (Keyword keyword : Keyword.values()) {
			Token keywordToken = new KeywordToken(new TextAttribute(KEYWORD_COLOR, null, SWT.BOLD), keyword);
			// Each Keyword constant's toString() text maps to its own KeywordToken, which carries
			// the enum value along with the bold keyword color.
			identifierAndKeywordsRule.addWord(keyword.toString(), keywordToken);
		}
		
		
		// These names share a single IdentifierToken style but get separate instances, so they
		// look like keywords while visitors still treat them as identifiers.
		for (final String keyword : MEL_KEYWORDS) {
			identifierAndKeywordsRule.addWord(keyword, new IdentifierToken(
					new TextAttribute(KEYWORD_COLOR, null,SWT.BOLD)));
		}
		rules.add(identifierAndKeywordsRule);

		// Runs after the comment and number rules, which have already claimed the '/' and '.'
		// characters those rules need.
		rules.add(new OperatorRule());

		// Adds one rule and one token per Bracket constant, and passes the constant's text to its
		// rule.
		for (BracketToken.Bracket bracket : BracketToken.Bracket.values()) {
			BracketToken bracketToken = new BracketToken(new TextAttribute(REGULAR_COLOR), bracket);
			BracketRule bracketRule = new BracketRule(bracketToken, bracket.toString());
			rules.add(bracketRule);
		}
		
		setRules(rules.toArray(new IRule[rules.size()]));
	}

}
