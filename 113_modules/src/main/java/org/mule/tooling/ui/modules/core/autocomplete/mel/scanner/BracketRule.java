package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner;

import org.eclipse.jface.text.rules.IToken;

/**
 * Matches one bracket's text and answers its bracket token; the matching is the XPath scanner's
 * literal rule.
 */
public class BracketRule extends org.mule.tooling.ui.modules.core.autocomplete.xpath.OperatorRule {

    public BracketRule(IToken token, String bracketText) {
        super(token, bracketText);
    }
}
