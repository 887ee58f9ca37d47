package org.mule.tooling.model.messageflow;

import java.util.UUID;

import org.mule.tooling.core.builder.messageflow.ModelGeneratorUtils;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;

/**
 * Builds the bare container nodes of the message-flow model from their definitions, without their children
 * (MessageFlowFactory adds those).
 */
final class BasicMessageFlowFactory {

  private BasicMessageFlowFactory() {
  }

  /**
   * The name lives in the property the definition names as its display-name attribute, or, when it names
   * none, in the provider itself.
   */
  static INodeNameProvider createNameProvider(NodeDefinition definition, String initialName) {
    return definition.isUseDocNameAsDisplayName() ? new DefaultNodeNameProvider(initialName)
        : new PropertyNodeNameProvider(definition, initialName);
  }

  /**
   * A container of the definition on the element; a new one (null element) gets a name unique in the
   * configuration.
   */
  static Container createContainer(MuleConfiguration muleConfiguration, ContainerDefinition definition, IElementWrapper element) {
    String initialName = ModelGeneratorUtils.computeInitialName(definition, element);
    if (element == null) {
      initialName = ModelGeneratorUtils.computeInitialName(muleConfiguration, definition, initialName);
    }
    Container container = new Container(createNameProvider(definition, initialName), element);
    container.setType(definition.getId());
    container.setDefinition(definition);
    container.setContainerBehavior(definition.getContainerBehavior());
    container.setEntityId(UUID.randomUUID().toString());
    return container;
  }

  static NestedContainer createNestedContainer(NestedContainerDefinition definition, IElementWrapper element) {
    return configure(new NestedContainer(createNameProvider(definition, ModelGeneratorUtils.computeInitialName(definition, element)),
                                         element),
                     definition);
  }

  static NestedContainer createGraphicalNestedContainer(GraphicalContainerDefinition definition, IElementWrapper element) {
    return configure(new GraphicalContainer(createNameProvider(definition, ModelGeneratorUtils.computeInitialName(definition, element)),
                                            element),
                     definition);
  }

  static CommentContainer createCommentContainer(MuleConfiguration muleConfiguration, IElementWrapper element, boolean standalone) {
    CommentContainer comment = new CommentContainer(new DefaultNodeNameProvider(), element, standalone);
    comment.setEntityId(UUID.randomUUID().toString());
    return comment;
  }

  private static NestedContainer configure(NestedContainer nestedContainer, NestedContainerDefinition definition) {
    nestedContainer.setType(definition.getId());
    nestedContainer.setDefinition(definition);
    nestedContainer.setEntityId(UUID.randomUUID().toString());
    return nestedContainer;
  }
}
