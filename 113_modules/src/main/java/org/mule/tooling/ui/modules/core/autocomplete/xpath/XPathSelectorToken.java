/*
 * Token for one XPath selector, carrying which selector it is so a visitor can handle selector
 * tokens through its own callback.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

public class XPathSelectorToken extends XPathToken {

    private XPathSelector selector;

    public XPathSelectorToken(Object data, XPathSelector selector) {
        super(data);
        this.selector = selector;
    }
    
    public XPathSelector getSelector() {
        return selector;
    }

    @Override
    public void accept(XPathTokenVisitor visitor) {
        visitor.acceptSelectorToken(this);
    }

}
