/*
 * Creates message flow nodes for exception strategies, preferring a global variant of the
 * requested definition. It looks up the id formed by the target id plus the global suffix and
 * falls back to the target itself. In both cases the default factory builds the node.
 */
package org.mule.tooling.ui.modules.core.config;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.command.DefaultMessageFlowEntityFactory;
import org.mule.tooling.messageflow.command.IMessageFlowEntityFactory;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.module.NodeDefinition;

/**
 * Exception strategies have a global version
 */
public class GlobalExceptionStrategyFactory implements IMessageFlowEntityFactory {

  /**
   * Shared with both exception strategy adapters, which add or strip it by length; for example a
   * type "x" has the global variant "x-global".
   */
  public static final String GLOBAL_SUFFIX = "-global";

  @Override
  public IMessageFlowNode create(MuleConfiguration muleConfiguration, IMessageFlowEntity container, NodeDefinition target, IMessageFlowEntity beforeMessageFlowEntity,
                                 IMessageFlowEntity afterMessageFlowEntity) {


    // A null result means no global variant is registered, so the else branch creates the plain
    // target node instead.
    NodeDefinition globalExceptionStrategyDefinition = MuleCorePlugin.getModuleManager().getDefinition(target.getId() + GLOBAL_SUFFIX, false);
    if (globalExceptionStrategyDefinition != null) {
      return new DefaultMessageFlowEntityFactory().create(muleConfiguration, container, globalExceptionStrategyDefinition, beforeMessageFlowEntity, afterMessageFlowEntity);
    } else {
      return new DefaultMessageFlowEntityFactory().create(muleConfiguration, container, target, beforeMessageFlowEntity, afterMessageFlowEntity);
    }
  }
}
