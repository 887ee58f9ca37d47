/*
 * Base for filters that ignore the host node: the host-aware check just forwards the guest and
 * resolver to the category-only check.
 */
package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.NodeDefinition;

public abstract class CualitativeFilter implements INodeDefinitionFilter {
  @Override
  public boolean accepts(IMessageFlowNode host, NodeDefinition guest, INodeDefinitionResolver parentResolver) {
    return accepts(guest, parentResolver);
  }
}
