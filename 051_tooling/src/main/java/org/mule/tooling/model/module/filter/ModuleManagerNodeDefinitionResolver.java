/*
 * Resolves definitions through the module manager obtained from MuleCorePlugin, and is itself a
 * lazily created singleton. A definition's parent is the first of its extended definitions, or
 * null when that list is null or empty. Type lookups pass false as the second argument.
 */
package org.mule.tooling.model.module.filter;

import java.util.List;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.module.NodeDefinition;

public class ModuleManagerNodeDefinitionResolver implements INodeDefinitionResolver {

	private static class Holder {
		private static final ModuleManagerNodeDefinitionResolver INSTANCE = new ModuleManagerNodeDefinitionResolver();
	}

	public static INodeDefinitionResolver get() {
		return Holder.INSTANCE;
	}

	private ModuleManagerNodeDefinitionResolver() {
	}

	@Override
	public NodeDefinition getParentNodeDefinition(NodeDefinition definition) {
		List<NodeDefinition> parentDefinitions = MuleCorePlugin.getModuleManager().getExtendedDefinitions(definition);
		if (parentDefinitions != null && !parentDefinitions.isEmpty()) {
			return parentDefinitions.get(0);
		}
		return null;
	}

	@Override
	public NodeDefinition getNodeDefinition(String type) {
		return MuleCorePlugin.getModuleManager().getDefinition(type, false);
	}

}
