/*
 * Syntax-tree node for one selector step, whose precedence comes straight from its selector, so it
 * ranks the same as the token it came from.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath.ast;

import org.mule.tooling.ui.modules.core.autocomplete.xpath.XPathSelector;

public class XPathSelectorNode extends XPathNode {

    private XPathSelector selector;

    public XPathSelectorNode(XPathSelector selector) {
        this.selector = selector;
    }

    public XPathSelector getSelector() {
        return selector;
    }

    @Override
    public int getPrecedence() {
        return selector.getPrecedence();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Mixes the parent hash with the selector's, using 0 for a null selector; equals compares
        // the same two parts, so equal nodes hash alike.
        int result = super.hashCode();
        result = prime * result + ((selector == null) ? 0 : selector.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        XPathSelectorNode other = (XPathSelectorNode) obj;
        // Enum constants are singletons, so identity comparison is enough, and two null selectors
        // count as equal.
        if (selector != other.selector)
            return false;
        return true;
    }

    @Override
    public void accept(IXPathNodeVisitor visitor) {
        visitor.acceptSelector(this);
    }

}
