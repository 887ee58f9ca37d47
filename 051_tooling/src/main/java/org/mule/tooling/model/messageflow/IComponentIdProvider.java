/*
 * Looks up a node's component ID and can create one when it is absent.
 */
package org.mule.tooling.model.messageflow;

public interface IComponentIdProvider {

    ComponentId getComponentId(IMessageFlowNode node, boolean createIfMissing);
}
