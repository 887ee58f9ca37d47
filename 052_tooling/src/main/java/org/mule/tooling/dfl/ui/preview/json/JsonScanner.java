/*
 * Builds a JFace rule-based scanner whose tokens give the preview's JSON text its colours. At each
 * offset the rules are tried in array order and the first match wins, so a quoted string is taken
 * whole before the number, word and whitespace rules see its contents.
 */
package org.mule.tooling.dfl.ui.preview.json;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;

/**
 * Colours JSON text in the preview: strings, numbers and the literals true, false and null.
 */
public class JsonScanner extends RuleBasedScanner {

    public JsonScanner() {
        IToken string = new Token(new TextAttribute(WeaveUIConstants.FUTURE_GREEN_4));
        IToken number = new Token(new TextAttribute(WeaveUIConstants.CORE_BLUE_4));
        IToken literal = new Token(new TextAttribute(WeaveUIConstants.ROBUST_BLUE_3));
        // The detector accepts only letters, so a whole run of letters is read as one word; a run
        // such as "trueish" matches none of the added words and stays uncoloured.
        WordRule literals = new WordRule(new IWordDetector() {

            @Override
            public boolean isWordStart(char c) {
                return Character.isLetter(c);
            }

            @Override
            public boolean isWordPart(char c) {
                return Character.isLetter(c);
            }
        });
        for (String word : new String[] { "true", "false", "null" }) {
            literals.addWord(word, literal);
        }
        // The escape character keeps a \" inside a string from ending it, and a string that
        // reaches the end of the line is not coloured as a string.
        setRules(new IRule[] { new SingleLineRule("\"", "\"", string, '\\'), new NumberRule(number), literals,
                new WhitespaceRule(Character::isWhitespace) });
    }
}
