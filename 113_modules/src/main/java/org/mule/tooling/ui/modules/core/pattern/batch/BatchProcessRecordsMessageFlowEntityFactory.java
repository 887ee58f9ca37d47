/*
 * Wraps any node dropped into a batch process-records area in a new batch step. It creates a step
 * container and builds the dropped node with the default factory. The node is then added to the
 * step's default lane, or to the first of the step's lanes whose accepts filter takes the node's
 * definition. The step container is returned, so the caller places the step and not the bare node.
 */
package org.mule.tooling.ui.modules.core.pattern.batch;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.command.DefaultMessageFlowEntityFactory;
import org.mule.tooling.messageflow.command.IMessageFlowEntityFactory;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;
import org.mule.tooling.model.module.filter.INodeDefinitionResolver;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;

public class BatchProcessRecordsMessageFlowEntityFactory implements IMessageFlowEntityFactory {

  @Override
  public IMessageFlowNode create(MuleConfiguration muleConfiguration, IMessageFlowEntity container, NodeDefinition target,
                                 IMessageFlowEntity beforeMessageFlowEntity, IMessageFlowEntity afterMessageFlowEntity) {
    IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
    ContainerDefinition stepDefinition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/batch/step");
    Container stepContainer = MessageFlowFactory.createContainer(context, muleConfiguration, stepDefinition);
    // The node is built with the original container and neighbour arguments, even though it is
    // then placed inside the new step rather than in that container.
    IMessageFlowNode messageFlowNode = new DefaultMessageFlowEntityFactory().create(muleConfiguration, container, target, beforeMessageFlowEntity, afterMessageFlowEntity);
    NestedContainer defaultNestedContainer = stepContainer.getDefaultNestedContainer();

    // Each lane's definition carries an accepts filter that decides which node definitions may go
    // into that lane.
    INodeDefinitionFilter acceptsFilter = ((NestedContainerDefinition) defaultNestedContainer.getDefinition()).getAcceptsFilter();
    INodeDefinitionResolver resolver = ModuleManagerNodeDefinitionResolver.get();
    // Other lanes are searched only when the default lane rejects the target.
    if (!acceptsFilter.accepts(defaultNestedContainer, target, resolver)) {
      defaultNestedContainer = getAcceptedNestedContainer(stepContainer, target, resolver, defaultNestedContainer);
    }

    // The node is added through the decorator wrapped by the chosen lane.
    NestedContainerDecorator stepContainerDecorator = (NestedContainerDecorator) MessageFlowFactory.getWrappedEntity(defaultNestedContainer);
    stepContainerDecorator.addEntity(messageFlowNode);

    return stepContainer;
  }

  /**
   * Walks the step's lanes in order, keeps only nested containers, and returns the first one whose
   * accepts filter takes the target. If no lane accepts it, the default lane is returned, so the
   * node is still added to the default lane even though that lane rejected it.
   */
  private NestedContainer getAcceptedNestedContainer(Container stepContainer, NodeDefinition target, INodeDefinitionResolver resolver, NestedContainer defaultNestedContainer) {
      return (NestedContainer) stepContainer.getLanes().stream()
          .filter(IMessageFlowEntity -> IMessageFlowEntity instanceof NestedContainer)
          .map(entity -> (NestedContainer) entity)
          .filter(nestedContainer -> {
            INodeDefinitionFilter acceptsFilter = ((NestedContainerDefinition) nestedContainer.getDefinition()).getAcceptsFilter();
            return acceptsFilter.accepts(nestedContainer, target, resolver);
          })
          .findFirst()
          .orElse(defaultNestedContainer);
  }
}
