/*
 * Splits XPath text into tokens for XPathParser, and the token attributes also carry theme colors
 * for highlighting. RuleBasedScanner tries the rules in the order they are added, and the first
 * rule that matches wins. Quoted strings, numbers and whitespace are tried first. Then come the
 * selector, operator and bracket literals from their enums, and identifiers are tried last.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

import java.util.ArrayList;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.DecimalNumberRule;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class XPathScanner extends RuleBasedScanner
{

    /**
     * Built once when the class loads, from the theme that is active at that time.
     */
    public static final Color STRING_COLOR = new Color(ThemeUtils.getCurrentTheme().getDFLStringColor());
    public static final Color COMMENT_COLOR = new Color(ThemeUtils.getCurrentTheme().getDFLCommentColor());
    public static final Color KEYWORD_COLOR = new Color(ThemeUtils.getCurrentTheme().getDFLKeywordColor());
    public static final Color NUMBER_COLOR = new Color(ThemeUtils.getCurrentTheme().getDFLNumberColor());
    public static final Color REGULAR_COLOR = ThemeUtils.getCurrentTheme().getForegroundColor();

    public XPathScanner()
    {
        ArrayList<IRule> rules = new ArrayList<IRule>();

        Token stringToken = new XPathStringToken(new TextAttribute(STRING_COLOR));
        Token numberToken = new XPathNumberToken(new TextAttribute(NUMBER_COLOR));
        Token identifierToken = new XPathIdentifierToken(new TextAttribute(REGULAR_COLOR));

        // Strings may use double or single quotes, and a backslash escapes the closing quote. Both
        // quote characters stay in the token text.
        rules.add(new SingleLineRule("\"", "\"", stringToken, '\\'));
        rules.add(new SingleLineRule("'", "'", stringToken, '\\'));
        rules.add(new DecimalNumberRule(numberToken));
        // Whitespace comes back as a plain token, which the parser skips.
        rules.add(new WhitespaceRule(new IWhitespaceDetector()
        {

            @Override
            public boolean isWhitespace(char c)
            {
                return Character.isWhitespace(c);
            }
        }));

        // These literal rules are tried before the identifier rule, so text that fits both is
        // scanned as a selector, operator or bracket.
        for (XPathSelector selector : XPathSelector.values())
        {
            rules.add(new OperatorRule(new XPathSelectorToken(KEYWORD_COLOR, selector), selector.getLiteral()));
        }

        for (XPathOperator operator : XPathOperator.values())
        {
            rules.add(new OperatorRule(new XPathOperatorToken(KEYWORD_COLOR, operator), operator.getLiteral()));
        }

        for (XPathBracket xpathBracket : XPathBracket.values())
        {
            rules.add(new XPathBracketRule(new XPathBracketToken(REGULAR_COLOR, xpathBracket), xpathBracket.getLiteral()));
        }

        WordRule identifierRules = new WordRule(new IWordDetector()
        {

            @Override
            public boolean isWordStart(char c)
            {
                return Character.isJavaIdentifierStart(c);
            }

            @Override
            public boolean isWordPart(char c)
            {
                // The colon is a word part, so a prefixed name such as ns:item scans as one
                // identifier.
                return Character.isJavaIdentifierPart(c) || c == ':';
            }
        }, identifierToken, true);
        rules.add(identifierRules);

        setRules(rules.toArray(new IRule[rules.size()]));
    }
}
