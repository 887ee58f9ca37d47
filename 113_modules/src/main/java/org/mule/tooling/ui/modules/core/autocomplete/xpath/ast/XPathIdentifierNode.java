package org.mule.tooling.ui.modules.core.autocomplete.xpath.ast;

/**
 * A name, possibly prefixed, as in "ns:order".
 */
public class XPathIdentifierNode extends XPathValueNode {

    public XPathIdentifierNode(String identifier) {
        super(identifier);
    }

    public String getIdentifier() {
        return getValue();
    }

    /**
     * The part before the first ':', or null when the name has no prefix.
     */
    public String getPrefix() {
        int colon = getValue().indexOf(':');
        return colon < 0 ? null : getValue().substring(0, colon);
    }

    /**
     * The name without its prefix.
     */
    public String getLocalPart() {
        return getValue().substring(getValue().indexOf(':') + 1);
    }

    @Override
    public void accept(IXPathNodeVisitor visitor) {
        visitor.acceptIdentifier(this);
    }
}
