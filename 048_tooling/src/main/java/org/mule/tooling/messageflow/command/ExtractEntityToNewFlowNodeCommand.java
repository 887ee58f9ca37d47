/*
 * Moves a selection of sibling nodes out of their container into a newly created container in a
 * target configuration, leaving a flow reference in their place. validate checks the selection.
 * execute removes the nodes, builds and names the new container, adds the nodes to its default
 * nested container, and inserts a reference node whose name property points at the new container.
 * It places the container first in the target configuration. undo reverses these steps and deletes
 * metadata generated for the new container. setFlowName must be called before execute, because the
 * name is applied there.
 */
package org.mule.tooling.messageflow.command;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.gef.EditPart;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.events.RefreshRequestedEvent;
import org.mule.tooling.metadata.custom.metadata.assistant.CustomMetadataAssistantService;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;

public class ExtractEntityToNewFlowNodeCommand extends AbstractWrapEntityInContainerCommand {
  private String flowName;
  private PatternNode flowRef;
  private MuleConfiguration targetMuleConfiguration;
  private IMuleProject muleProject;
  private NestedContainerDecorator nestedContainerDecorator;

  /**
   * The container definition gives the kind of container to create; the target configuration
   * receives it.
   */
  public ExtractEntityToNewFlowNodeCommand(IMuleProject muleProject, MuleConfiguration muleConfiguration, MuleConfiguration targetMuleConfiguration, ContainerDefinition nodeDefinition) {
    super(muleConfiguration, nodeDefinition);
    this.muleProject = muleProject;
    this.targetMuleConfiguration = targetMuleConfiguration;
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean validate() {
    if (getEntityEditParts().isEmpty()) {
      return false;
    }
    EntityEditPart<MessageFlowEntity> firstEditPart = getFirstEditPart();
    EditPart parentEditPart = firstEditPart.getParent();
    for (EntityEditPart<?> entityEditPart : getEntityEditParts()) {
      if (!(entityEditPart.getEntity() instanceof IMessageFlowNode)) {
        return false;
      }
      if (entityEditPart.getParent() != parentEditPart) {
        return false;
      }
      IMessageFlowNode guestNode = (IMessageFlowNode) entityEditPart.getEntity();
      ContainerDefinition containerDefinition = getNodeDefinition();
      IFlowTransformerContext context = NewFlowTransformerContext.create(muleProject, targetMuleConfiguration);
      // A temporary host container is built so the accepts filter can be asked about this guest
      // node.
      Container host = MessageFlowFactory.createContainer(context, getMuleConfiguration(), containerDefinition);
      NodeDefinition guest = guestNode.getDefinition();
      boolean acceptsChild = ModelUtils.isComment(guestNode) || containerDefinition.getDefaultContainerDefinition().getAcceptsFilter().accepts(host, guest, ModuleManagerNodeDefinitionResolver.get());
      if (!acceptsChild) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void execute() {
    // QNames of the selected elements are read before removeElements(true) runs.
    List<QName> qNames = new ArrayList<QName>();
    for (MessageFlowEntity entity : entities.values()) {
      qNames.add(entity.getElement().getQName());

    }
    removeElements(true);

    // Create the flow
    ContainerDefinition containerDefinition = getNodeDefinition();
    createdContainer = MessageFlowFactory.createContainer(NewFlowTransformerContext.create(muleProject, targetMuleConfiguration), targetMuleConfiguration, containerDefinition);
    createdContainer.setName(flowName);

    // Add original nodes to the created container
    NestedContainer nestedContainer = createdContainer.getNestedContainer(containerDefinition.getDefaultContainerDefinition().getId());
    nestedContainerDecorator = (NestedContainerDecorator) MessageFlowFactory.getWrappedEntity(nestedContainer);
    // Each QName is assigned in turn to the nested container's element. The value left is that of
    // the last entity in the map's iteration order.
    for (QName qname : qNames) {
      ((NestedContainer) nestedContainerDecorator.getEntity()).getElement().setQName(qname);
    }

    for (MessageFlowEntity entity : entities.values()) {
      nestedContainerDecorator.addEntity(entity);
    }

    // flowRef
    NodeDefinition flowRefDef = MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/flow-ref");
    IFlowTransformerContext context = NewFlowTransformerContext.create(muleProject, targetMuleConfiguration);
    // The reference is a pattern node whose name property is set to the new container's name, so
    // it points at the extracted flow.
    flowRef = MessageFlowFactory.createPatternNode(context, flowRefDef);
    PropertyCollection flowPropertyCollection = PropertiesUtils.toWritablePropertyCollection((IPropertyCollectionReadCapability) flowRef.getProperties());
    flowPropertyCollection.setProperty("name", createdContainer.getName());
    flowRef.setProperties(flowPropertyCollection);

    // The reference is inserted at the index taken from the key of the first entry in the entities
    // map.
    Integer index = entities.entrySet().iterator().next().getKey();
    getContainer().addEntity(index, flowRef);
    // Index 0 puts the new container before everything else in the target configuration.
    getTargetMuleConfigurationDecorator().addEntity(0, createdContainer);

    // A refresh event is fired so listeners update after the model changes.
    MuleCorePlugin.getEventBus().fireEvent(new RefreshRequestedEvent());
  }

  /**
   * Reverses execute. Entities leave the nested container, the new container and the reference
   * node are removed, and the elements are restored by putElementsBack.
   */
  @Override
  public void undo() {
    for (MessageFlowEntity entity : entities.values()) {
      nestedContainerDecorator.removeEntity(entity);

    }
    getTargetMuleConfigurationDecorator().removeEntity(createdContainer, true);
    getContainer().removeEntity(flowRef, true);
    putElementsBack();
    MuleCorePlugin.getEventBus().fireEvent(new RefreshRequestedEvent());
    // After the model is restored, metadata generated for the new container is deleted, looked up
    // by its doc:id attribute.
    CustomMetadataAssistantService metadataAssistantService = (CustomMetadataAssistantService) muleProject.getProjectComponent(CustomMetadataAssistantService.class);
    metadataAssistantService.deleteAutogeneratedMetadataByDocId(createdContainer.getElement().getAttributeValue("doc:id"), "");
  }

  public void setFlowName(String flowName) {
    this.flowName = flowName;
  }

  public String getFlowName() {
    return flowName;
  }

  public void setFlowRef(PatternNode flowRef) {
    this.flowRef = flowRef;
  }

  public PatternNode getFlowRef() {
    return flowRef;
  }

  /**
   * Builds a new decorator on each call instead of caching one.
   */
  public MuleConfigurationDecorator getTargetMuleConfigurationDecorator() {
    return new MuleConfigurationDecorator(targetMuleConfiguration);
  }
}
