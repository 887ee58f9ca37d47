package org.mule.tooling.ui.modules.core.autocomplete.xpath.ast;

import org.mule.tooling.ui.modules.core.autocomplete.xpath.IXPathToken;

/**
 * A function call such as "text()". The name is kept aside and the arguments are its only child,
 * a statement; the call binds as tightly as a literal.
 */
public class XPathFunctionNode extends XPathNode {

    private final XPathIdentifierNode name;
    private final XPathStatementNode arguments = new XPathStatementNode();

    public XPathFunctionNode(XPathIdentifierNode name) {
        this.name = name;
        addChild(arguments);
    }

    public XPathIdentifierNode getName() {
        return name;
    }

    public XPathStatementNode getArguments() {
        return arguments;
    }

    @Override
    public int getPrecedence() {
        return IXPathToken.LITERAL_PRECEDENCE;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (name == null ? 0 : name.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        XPathIdentifierNode otherName = ((XPathFunctionNode) obj).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public String toString() {
        return "XPathFunctionNode(" + name.getIdentifier() + ")" + arguments;
    }

    @Override
    public void accept(IXPathNodeVisitor visitor) {
        visitor.acceptFunction(this);
    }
}
