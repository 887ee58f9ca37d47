package org.mule.tooling.ui.modules.core.autocomplete.xpath.ast;

/**
 * A predicate "[...]" on the node before it. Its left child is the filtered node and its second
 * child the predicate statement, added on the first call to getFilter (the parser calls it once
 * the filtered node has been moved under this one). Its precedence lies below the path steps and
 * above the operators, so in "a/b[1] = 3" the filter takes the path "a/b" and the comparison
 * takes the filter.
 */
public class XPathFilterNode extends XPathNode {

    private XPathStatementNode filter;

    public XPathStatementNode getFilter() {
        if (filter == null) {
            filter = new XPathStatementNode();
            addChild(filter);
        }
        return filter;
    }

    @Override
    public int getPrecedence() {
        return 100;
    }

    @Override
    public void accept(IXPathNodeVisitor visitor) {
        visitor.acceptFilter(this);
    }
}
