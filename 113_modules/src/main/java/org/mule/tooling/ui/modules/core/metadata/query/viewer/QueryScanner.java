package org.mule.tooling.ui.modules.core.metadata.query.viewer;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * A simple, hard-coded rule-based scanner that can return keyword, string,
 * comment and number highlighted text of a query. This scanner is non-cumulative.
 * {@link #nextToken()} will return the next highlighted token, or
 * {@link Token#EOF} if there are no more tokens.
 * 
 */
public class QueryScanner extends RuleBasedScanner {

    /**
     * The list of keywords this scanner highlights as keywords.
     */
    public static final List<String> KEYWORDS = Arrays.asList("SELECT", "FROM", "WHERE", "AND", "OR", "ORDER", "BY", "LIMIT", "OFFSET",
                                                              "ASC", "DESC", "NULL", "LIKE", ">", "<", ">=", "<=", "<>", "=");

    /** SWT Color  */
    public static final Color STRING_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED);
    
    /** SWT Color */
    public static final Color COMMENT_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
    
    /** SWT Color */
    public static final Color KEYWORD_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE);
    
    /** SWT Color */
    public static final Color NUMBER_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW);
    
    /** SWT Color */
    public static final Color REGULAR_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

    /**
     * Creates this single-line query scanner.
     */
    public QueryScanner() {
        super();

        // The colours above come from Display.getCurrent(), which is null off the UI thread, so
        // this class must first be loaded on the UI thread.
        Token keywordToken = new Token(new TextAttribute(KEYWORD_COLOR, null, SWT.BOLD));
        Token commentToken = new Token(new TextAttribute(COMMENT_COLOR));
        Token stringToken = new Token(new TextAttribute(STRING_COLOR));
        Token numberToken = new Token(new TextAttribute(NUMBER_COLOR));
        Token regularToken = new Token(new TextAttribute(REGULAR_COLOR));

        // we build a word rule that checks for well-known keywords
        WordRule rule = new WordRule(new IWordDetector() {

            @Override
            public boolean isWordStart(char c) {
                // A digit cannot start a word, so numbers fall through to the NumberRule.
                return Character.isJavaIdentifierStart(c);
            }
            
            @Override
            public boolean isWordPart(char c) {
                return Character.isJavaIdentifierPart(c);
            }
            
        }, regularToken, true);

        for (int n = 0; n < QueryScanner.KEYWORDS.size(); n++) {
            String keyword = QueryScanner.KEYWORDS.get(n);
            rule.addWord(keyword, keywordToken);
        }

        // now add the various rules to the scanner
        setRules(new IRule[]{rule,
                new SingleLineRule("//", null, commentToken, '\\'),
                new SingleLineRule("\"", "\"", stringToken, '\\'),
                new SingleLineRule("'", "'", stringToken, '\\'),
                new NumberRule(numberToken),
                // whitespace
                new WhitespaceRule(new IWhitespaceDetector() {

                    @Override
                    public boolean isWhitespace(char c) {
                        return Character.isWhitespace(c);
                    }
                })});
    }
}
