/*
 * Base for filters that only work with a host node; the category-only check is rejected outright.
 */
package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.module.NodeDefinition;

public abstract class CardinalityFilter implements INodeDefinitionFilter {

  @Override
  public boolean accepts(NodeDefinition nodeDefinition, INodeDefinitionResolver definitionResolver) {
    throw new IllegalArgumentException("Cardinality filters cannot be used in cualitative filtering fields");
  }
}
