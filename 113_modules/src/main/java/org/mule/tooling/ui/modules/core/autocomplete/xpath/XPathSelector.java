/*
 * Enumerates the XPath selectors as tokens, each pairing its literal text with a precedence; the
 * attribute selector gets 108, one above the three path-step selectors at 107.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

public enum XPathSelector implements IXPathToken{
    
    ATTRIBUTE_SELECTOR("@", 108),
    PARENT_SELECTOR("..", 107),
    DESCENDATS_SELECTOR("//", 107),
    CHILDDREN_SELECTOR("/", 107);
    
    private String literal;
    private int precedence;

    private XPathSelector(String literal, int precedence) {
        this.literal = literal;
        this.precedence = precedence;
    }
    
    @Override
    public String getLiteral() {
        return literal;
    }
    @Override
    public int getPrecedence() {
        return precedence;
    }

}
