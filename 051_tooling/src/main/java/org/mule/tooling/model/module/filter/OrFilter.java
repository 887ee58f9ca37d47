/*
 * Combines two node-definition filters into a logical disjunction, so a definition passes when
 * either operand accepts it, both for standalone definitions and for a guest placed inside a host
 * flow node. Operands are fixed at construction and exposed read-only for inspection.
 */
package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.NodeDefinition;

public class OrFilter implements INodeDefinitionFilter {

    private INodeDefinitionFilter leftOperand;
    private INodeDefinitionFilter rightOperand;

    public OrFilter(INodeDefinitionFilter leftOperand, INodeDefinitionFilter rightOperand) {
        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
    }

    @Override
    public boolean accepts(NodeDefinition definition, INodeDefinitionResolver parentResolver) {
        // Short-circuits: when the left operand accepts, the right one is never consulted.
        return (leftOperand.accepts(definition, parentResolver) || rightOperand.accepts(definition,
                parentResolver));
    }

    @Override
    public boolean accepts(IMessageFlowNode host, NodeDefinition guest,
                           INodeDefinitionResolver parentResolver) {
        return (leftOperand.accepts(host, guest, parentResolver) || rightOperand.accepts(host, guest,
                parentResolver));
    }

    public INodeDefinitionFilter getLeftOperand() {
        return leftOperand;
    }

    public INodeDefinitionFilter getRightOperand() {
        return rightOperand;
    }

    public String toString() {
        // Adds no parentheses, so nested combinations print flat.
        return leftOperand + " OR " + rightOperand;
    }
}
