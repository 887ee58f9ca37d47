/*
 * Combines two filters with logical AND for both the category-only check and the host-aware check,
 * passing the same arguments to both operands on each call.
 */
package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.NodeDefinition;

public class AndFilter implements INodeDefinitionFilter {


  private INodeDefinitionFilter leftOperand;
  private INodeDefinitionFilter rightOperand;

  public AndFilter(INodeDefinitionFilter leftOperand, INodeDefinitionFilter rightOperand) {
    this.leftOperand = leftOperand;
    this.rightOperand = rightOperand;
  }

  @Override
  public boolean accepts(NodeDefinition nodeDefinition, INodeDefinitionResolver definitionResolver) {
    // The check short-circuits: the right operand is not asked when the left one rejects, so the
    // right operand only runs after the left accepts.
    if (leftOperand.accepts(nodeDefinition, definitionResolver) && rightOperand.accepts(nodeDefinition, definitionResolver)) {
      return true;
    }
    return false;
  }
  @Override
  public boolean accepts(IMessageFlowNode host, NodeDefinition guest, INodeDefinitionResolver parentResolver) {
    if (leftOperand.accepts(host, guest, parentResolver) && rightOperand.accepts(host, guest, parentResolver)) {
      return true;
    }
    return false;
  }

  public INodeDefinitionFilter getLeftOperand() {
    return leftOperand;
  }

  public INodeDefinitionFilter getRightOperand() {
    return rightOperand;
  }

  @Override
  public String toString() {
    // Renders as infix text built from the operands' own strings, e.g. "a AND b".
    return leftOperand + " AND " + rightOperand;
  }
}
