/*
 * Callbacks for walking the XPath syntax tree, one per node kind; each node's accept calls its
 * matching method, so a new node kind needs a method here and in every visitor.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath.ast;

public interface IXPathNodeVisitor {

    public void acceptFilter(XPathFilterNode node);

    public void acceptFunction(XPathFunctionNode node);

    public void acceptIdentifier(XPathIdentifierNode node);

    public void acceptNumber(XPathNumberLiteralNode node);

    public void acceptOperator(XPathOperatorNode node);

    public void acceptSelector(XPathSelectorNode node);

    public void acceptStatement(XPathStatementNode node);

    public void acceptString(XPathStringLiteralNode node);

}
