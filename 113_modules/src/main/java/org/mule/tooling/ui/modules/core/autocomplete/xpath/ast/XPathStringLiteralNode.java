package org.mule.tooling.ui.modules.core.autocomplete.xpath.ast;

/**
 * A string literal; the value is the text between the quotes.
 */
public class XPathStringLiteralNode extends XPathValueNode {

    public XPathStringLiteralNode(String literalValue) {
        super(literalValue);
    }

    public String getLiteralValue() {
        return getValue();
    }

    @Override
    public void accept(IXPathNodeVisitor visitor) {
        visitor.acceptString(this);
    }
}
