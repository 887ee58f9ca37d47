/*
 * Operator node of the XPath tree. The parser orders binary operations by comparing its
 * precedence, which it takes from the wrapped XPathOperator, with that of neighbouring nodes.
 * Visitors reach it through acceptOperator.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath.ast;

import org.mule.tooling.ui.modules.core.autocomplete.xpath.XPathOperator;

/**
 * A binary operator; its operands are its first two children and its precedence is the
 * operator's.
 */
public class XPathOperatorNode extends XPathNode {

    private final XPathOperator operator;

    public XPathOperatorNode(XPathOperator operator) {
        this.operator = operator;
    }

    public XPathOperator getOperator() {
        return operator;
    }

    @Override
    public int getPrecedence() {
        return operator.getPrecedence();
    }

    @Override
    public int hashCode() {
        // Mixes the operator into the parent hash so that nodes unequal only by operator usually
        // hash apart, consistent with equals.
        return 31 * super.hashCode() + (operator == null ? 0 : operator.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        // The cast is reached only after super.equals returned true. The operator is then compared
        // by reference.
        return super.equals(obj) && operator == ((XPathOperatorNode) obj).operator;
    }

    @Override
    public void accept(IXPathNodeVisitor visitor) {
        visitor.acceptOperator(this);
    }
}
