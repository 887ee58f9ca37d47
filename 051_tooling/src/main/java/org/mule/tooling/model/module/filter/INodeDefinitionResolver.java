package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.module.NodeDefinition;

/**
 * Resolves node definitions by type and the parent definition of a node definition.
 */
public interface INodeDefinitionResolver {

	/**
	 * May return null when the definition extends no other definition.
	 */
	public NodeDefinition getParentNodeDefinition(NodeDefinition definition);
	
	public NodeDefinition getNodeDefinition(String type);
	

}
