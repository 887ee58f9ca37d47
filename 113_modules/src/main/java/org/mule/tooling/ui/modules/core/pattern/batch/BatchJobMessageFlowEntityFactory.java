/*
 * Builds a batch job container that already holds one step. It creates the job container from the
 * given definition, finds its process-records lane by schema identifier, creates a step container
 * from the step definition looked up in the module manager, and adds the step to that lane. The
 * job container, not the step, is returned as the created node. Each container gets its own
 * transformer context for the current design project.
 */
package org.mule.tooling.ui.modules.core.pattern.batch;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.command.IMessageFlowEntityFactory;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class BatchJobMessageFlowEntityFactory implements IMessageFlowEntityFactory {

  @Override
  public IMessageFlowNode create(MuleConfiguration muleConfiguration, IMessageFlowEntity container, NodeDefinition batchJobDefinition,
                                 IMessageFlowEntity beforeMessageFlowEntity, IMessageFlowEntity afterMessageFlowEntity) {

    Container batchContainer = createContainer(muleConfiguration, container, batchJobDefinition);
    // The lane is located by its schema identifier, so the job definition must declare a nested
    // container under exactly this key.
    NestedContainer batchProcessNestedContainer = batchContainer.getNestedContainer("http://www.garletia.org/schema/mule/batch/process-records");

    // The cast assumes the module manager holds this step identifier as a container definition.
    ContainerDefinition stepDefinition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/batch/step");
    Container stepContainer = createContainer(muleConfiguration, batchProcessNestedContainer, stepDefinition);
    // The entity is added through the decorator wrapped by the lane, which is what actually holds
    // the lane's entities.
    NestedContainerDecorator batchProcessNestedContainerDecorator = (NestedContainerDecorator) MessageFlowFactory.getWrappedEntity(batchProcessNestedContainer);
    batchProcessNestedContainerDecorator.addEntity(stepContainer);

    return batchContainer;
  }

  private Container createContainer(MuleConfiguration muleConfiguration, IMessageFlowEntity container, NodeDefinition target) {
    IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
    return MessageFlowFactory.createContainer(context, muleConfiguration, (ContainerDefinition) target);
  }
}
