/*
 * Contract for building a message-flow node from a node definition within a configuration, given
 * the container and the entities it goes before and after.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.module.NodeDefinition;

public interface IMessageFlowEntityFactory {
  public IMessageFlowNode create(MuleConfiguration muleConfiguration, IMessageFlowEntity container, NodeDefinition target, IMessageFlowEntity beforeMessageFlowEntity, IMessageFlowEntity afterMessageFlowEntity);
}
