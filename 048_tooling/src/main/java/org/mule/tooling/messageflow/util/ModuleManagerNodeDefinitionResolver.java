/*
 * Answers node-definition queries by delegating to the core plugin's module manager, through a
 * single lazily created instance.
 */
package org.mule.tooling.messageflow.util;

import java.util.List;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.filter.INodeDefinitionResolver;

@Deprecated
public class ModuleManagerNodeDefinitionResolver implements INodeDefinitionResolver{

    public static ModuleManagerNodeDefinitionResolver get() {
        return Holder.INSTANCE;
    }

    /**
     * The nested holder's field is initialized on first access through get(), giving one shared
     * instance without explicit locking.
     */
    private static class Holder {
        private static final ModuleManagerNodeDefinitionResolver INSTANCE = new ModuleManagerNodeDefinitionResolver();
    }

    private ModuleManagerNodeDefinitionResolver() {

    }

    @Override
    public NodeDefinition getParentNodeDefinition(NodeDefinition definition) {
        List<NodeDefinition> parentDefinitions = MuleCorePlugin.getModuleManager().getExtendedDefinitions(definition);
        // Only the first extended definition is returned; a null or empty list yields null.
        if (parentDefinitions!= null && !parentDefinitions.isEmpty()) return parentDefinitions.get(0);
        return null;
    }

    @Override
    public NodeDefinition getNodeDefinition(String type) {
        return MuleCorePlugin.getModuleManager().getDefinition(type, false);
    }


}
