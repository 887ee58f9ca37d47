/*
 * Base for XPath tokens: extends the JFace rule token, adds the matched text, and makes each
 * subclass dispatch itself to a visitor.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

import org.eclipse.jface.text.rules.Token;

public abstract class XPathToken extends Token{

    /**
     * Null until setTokenText is called; the constructor never sets it.
     */
    private String tokenText;

    public XPathToken(Object data) {
        super(data);
    }
    public abstract void  accept(XPathTokenVisitor visitor);
    
    public void setTokenText(String tokenText) {
        this.tokenText = tokenText;
    }
    
    public String getTokenText() {
        return tokenText;
    }
}
