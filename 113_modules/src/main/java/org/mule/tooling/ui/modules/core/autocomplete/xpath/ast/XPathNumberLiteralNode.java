/*
 * Leaf for an XPath number, kept as unparsed text. It is reached through acceptNumber. Its literal
 * precedence and its class-and-text equality come from XPathValueNode.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath.ast;

/**
 * A number as written in the expression.
 */
public class XPathNumberLiteralNode extends XPathValueNode {

    public XPathNumberLiteralNode(String literalValue) {
        super(literalValue);
    }

    public String getLiteralValue() {
        return getValue();
    }

    @Override
    public void accept(IXPathNodeVisitor visitor) {
        visitor.acceptNumber(this);
    }
}
