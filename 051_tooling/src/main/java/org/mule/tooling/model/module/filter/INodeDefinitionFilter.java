package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.NodeDefinition;

public interface INodeDefinitionFilter {

  /**
   * Filter based on categories
   *
   * @param nodeDefinition     Node to test
   * @param definitionResolver element resolver knowing the module food chain
   * @return true if the node could go inside de current one
   * @deprecated use instead {@link #accepts(IMessageFlowNode, NodeDefinition, INodeDefinitionResolver)}
   */
  @Deprecated
  boolean accepts(NodeDefinition nodeDefinition, INodeDefinitionResolver definitionResolver);

  /**
   * Host-aware check of whether guest may be placed inside host. Cardinality filters support only
   * this overload, and the deprecated one throws for them.
   */
  boolean accepts(IMessageFlowNode host, NodeDefinition guest, INodeDefinitionResolver definitionResolver);
}
