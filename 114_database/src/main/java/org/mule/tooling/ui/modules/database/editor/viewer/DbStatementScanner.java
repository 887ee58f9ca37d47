/*
 * Colors plain statement text by splitting it into keyword, comment, string, number and whitespace
 * tokens. The first constructor call loads the keyword list from a classpath resource into a
 * static list that every later instance shares. Each instance then builds its own tokens and rule
 * set over that list. The colors are fetched from the current display when the class loads.
 */
package org.mule.tooling.ui.modules.database.editor.viewer;

import java.io.UncheckedIOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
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

public class DbStatementScanner extends RuleBasedScanner
{
    /**
     * These lookups need a current display, so the class must first be loaded on the UI thread.
     */
    public static final Color STRING_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED);
    public static final Color COMMENT_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
    public static final Color KEYWORD_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE);
    public static final Color NUMBER_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW);
    public static final Color REGULAR_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

    /**
     * This list is shared across instances and filled lazily by the first constructor, with each
     * line of the resource becoming one keyword.
     */
    public static List<String> KEYWORDS = null;

    public DbStatementScanner()
    {
        if(KEYWORDS == null){
            initKeywords();
        }
        Token keywordToken = new Token(new TextAttribute(KEYWORD_COLOR, null, SWT.BOLD));
        Token commentToken = new Token(new TextAttribute(COMMENT_COLOR));
        Token stringToken = new Token(new TextAttribute(STRING_COLOR));
        Token numberToken = new Token(new TextAttribute(NUMBER_COLOR));
        Token regularToken = new Token(new TextAttribute(REGULAR_COLOR));

        // Any identifier-like run of characters is one word. Listed keywords get the bold keyword
        // token and every other word gets the regular token. The final true makes keyword matching
        // ignore case, so "select" and "SELECT" both highlight.
        WordRule rule = new WordRule(new IWordDetector() {
            public boolean isWordStart(char c)  { return Character.isJavaIdentifierStart(c); }
            public boolean isWordPart(char c)   { return Character.isJavaIdentifierPart(c); }
        }, regularToken, true);

        for (int n = 0; n < KEYWORDS.size(); n++){
            String keyword = KEYWORDS.get(n);
            rule.addWord(keyword, keywordToken);
        }

        // The scanner tries the rules in this order and takes the first match, so words are
        // claimed first. A '#' starts a comment that runs to the end of the line, and quotes of
        // either kind make single-line strings with backslash escapes. Digits cannot start a word,
        // so they fall through to the number rule.
        setRules(new IRule[] {
                rule,
                new SingleLineRule("#", null, commentToken, '\\'),
                new SingleLineRule("\"", "\"", stringToken, '\\'),
                new SingleLineRule("'", "'", stringToken, '\\'),
                new NumberRule(numberToken),
                new WhitespaceRule(new IWhitespaceDetector() {
                    public boolean isWhitespace(char c)
                    {
                        return Character.isWhitespace(c);
                    }
                }),
        });

    }


    private void initKeywords() {
        InputStream input = null;
        try {
            // The resource is resolved by this class's loader, so keywords.txt must sit at the
            // root of the classpath that loader sees.
            input = this.getClass().getClassLoader().getResourceAsStream("keywords.txt");
            KEYWORDS = IOUtils.readLines(input);
        } catch (UncheckedIOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not reading succeeded.
            IOUtils.closeQuietly(input);
        }
        return;
    }

}
