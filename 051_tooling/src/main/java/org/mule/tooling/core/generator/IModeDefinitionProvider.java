/*
 * Declares a lookup that may find a NodeDefinition for a message-flow node, or none.
 */
package org.mule.tooling.core.generator;

import com.google.common.base.Optional;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.NodeDefinition;

public interface IModeDefinitionProvider {
	Optional<NodeDefinition> getModeDefinition(IMessageFlowNode messageFlowNode);
}
