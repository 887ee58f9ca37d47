package org.mule.tooling.model.messageflow;

/**
 * Provides an id for any given node
 */
public class DefaultComponentIdProvider implements IComponentIdProvider {

    @Override
    public ComponentId getComponentId(IMessageFlowNode node, boolean createIfMissing) {
        // With createIfMissing the node may gain a doc:id property as a side effect.
        return createIfMissing ? ComponentId.getOrCreate(node) : ComponentId.from(node);
    }
}
