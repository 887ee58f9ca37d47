package org.mule.tooling.ui.modules.core.autocomplete.xpath.ast;

import org.mule.tooling.ui.modules.core.autocomplete.xpath.IXPathToken;

/**
 * A leaf holding the text of one token. It binds tighter than any operator or selector, and two
 * leaves are equal when their classes and texts are.
 */
abstract class XPathValueNode extends XPathNode {

    private final String value;

    XPathValueNode(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }

    @Override
    public int getPrecedence() {
        return IXPathToken.LITERAL_PRECEDENCE;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (value == null ? 0 : value.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        String otherValue = ((XPathValueNode) obj).value;
        return value == null ? otherValue == null : value.equals(otherValue);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + value + ")";
    }
}
