/*
 * Marks a token as a string literal; accepting a visitor routes it to the string callback.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

public class XPathStringToken extends XPathToken {

    public XPathStringToken(Object data) {
        super(data);
    }
    
    @Override
    public void accept(XPathTokenVisitor visitor) {
        visitor.acceptStringToken(this);
    }

}
