package org.mule.tooling.ui.modules.core.autocomplete.xpath;

import org.eclipse.jface.text.rules.IToken;

/**
 * Matches one bracket literal and answers its bracket token.
 */
public class XPathBracketRule extends OperatorRule {

    public XPathBracketRule(IToken token, String bracketLiteral) {
        super(token, bracketLiteral);
    }
}
