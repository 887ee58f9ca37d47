/*
 * Static predicates that classify message-flow entities, nodes, containers and node definitions.
 * Most use instanceof checks and exact comparison of a type, id or extended-definition string
 * against fixed schema identifiers. The message-source checks instead run a small visitor over the
 * entity or definition and read back the flag it sets.
 */
package org.mule.tooling.core;

import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;

/**
 * Utility set of methods for the model jar
 * 
 */
public class ModelUtils {

  /**
   * True for either a flow or a sub-flow container; anything that is not a Container gives false.
   */
  public static boolean isFlowOrSubflow(IMessageFlowEntity entity) {
    if (isFlow(entity) || isSubflow(entity)) {
      return true;
    }
    return false;
  }

  public static boolean isFlow(IMessageFlowEntity entity) {
    // The instanceof guard also makes null input return false.
    if (!(entity instanceof Container)) {
      return false;
    }

    Container container = (Container) entity;
    // The constant comes first in the comparison, so a container with a null type is simply not a
    // flow.
    boolean isFlow = "http://www.garletia.org/schema/mule/core/flow".equals(container.getType());
    return isFlow;
  }

  public static boolean isSubflow(IMessageFlowEntity entity) {
    if (!(entity instanceof Container)) {
      return false;
    }
    Container container = (Container) entity;
    return "http://www.garletia.org/schema/mule/core/sub-flow".equals(container.getType());
  }

  public static boolean isTest(IMessageFlowEntity entity) {
    if (!(entity instanceof Container)) {
      return false;
    }
    Container container = (Container) entity;
    return "http://www.garletia.org/schema/mule/munit/test".equals(container.getType());
  }

  /**
   * This Container check matches the default-error-handler type; the NodeDefinition overload
   * further down matches error-handler instead.
   */
  public static boolean isErrorHandler(IMessageFlowEntity entity) {
    if (!(entity instanceof Container)) {
      return false;
    }
    Container container = (Container) entity;
    return "http://www.garletia.org/schema/mule/core/default-error-handler".equals(container.getType());
  }

  public static boolean isBatch(IMessageFlowEntity entity) {
    if (!(entity instanceof Container)) {
      return false;
    }

    Container container = (Container) entity;
    return "http://www.garletia.org/schema/mule/batch/job".equals(container.getType());
  }

  public static boolean isBatchStep(IMessageFlowEntity entity) {
    if (!(entity instanceof Container)) {
      return false;
    }

    Container container = (Container) entity;
    return "http://www.garletia.org/schema/mule/batch/step".equals(container.getType());
  }

  /**
   * Delegates to the entity visitor; the NodeDefinition overload checks the definition's inbound
   * support instead.
   */
  public static boolean isMessageSource(IMessageFlowEntity entity) {
    return MessageSourceChecker.isMessageSource(entity);
  }

  public static boolean isMessageSource(NodeDefinition nodeDefinition) {
    return MessageSourceDefinitionChecker.isMessageSource(nodeDefinition);
  }

  public static boolean isFlowInput(NestedContainer container) {
    // Calls equals on the container's type, so both the container and its type must be non-null.
    return container.getType().equals("http://www.garletia.org/schema/mule/core/inboundCompartmentLane");
  }

  public static boolean isAll(IMessageFlowEntity entity) {
    // Only SplitterNode instances qualify; either the schema type or the pattern id counts as an
    // all scope.
    if (entity instanceof SplitterNode) {
      SplitterNode scope = (SplitterNode) entity;
      final String type = scope.getType();
      if (!"http://www.garletia.org/schema/mule/core/all".equals(type)
          && !"org.mule.tooling.ui.modules.core.pattern.all".equals(type)) {
        return false;
      } else {
        return true;
      }
    }

    return false;
  }

  /**
   * True only for an endpoint node whose direction is INBOUND; other kinds and null give false.
   */
  public static boolean isIndboundEndpoint(IMessageFlowEntity entity) {
    if (entity instanceof EndpointNode && ((EndpointNode) entity).getDirection() == EndpointDirection.INBOUND) {
      return true;
    }
    return false;
  }

  public static boolean isAsyncScope(EntityDecorator<?> decorator) {
    // Null decorators and non-container entities give false; the container's type must be
    // non-null, because equals is called on it.
    if (decorator != null && (decorator.getEntity() instanceof Container)) {
      Container scope = (Container) decorator.getEntity();
      if (scope.getType().equals("http://www.garletia.org/schema/mule/core/async")) {
        return true;
      }
    }
    return false;
  }

  public static boolean isUnknownNode(IMessageFlowEntity messageFlowEntity) {
    return messageFlowEntity instanceof UnknownNode;
  }

  public static boolean isComment(IMessageFlowEntity messageFlowEntity) {
    return messageFlowEntity instanceof CommentContainer;
  }

  /**
   * Non-comments return false before the cast, so the cast cannot fail.
   */
  public static boolean isCommentStandalone(IMessageFlowEntity messageFlowEntity) {
    if (!isComment(messageFlowEntity))
      return false;

    CommentContainer commentContainer = (CommentContainer) messageFlowEntity;
    return commentContainer.isStandalone();
  }

  public static boolean isGlobalUnknown(IMessageFlowEntity messageFlowEntity) {
    return messageFlowEntity instanceof GlobalUnknown;
  }

  public static boolean isGlobalElement(IMessageFlowEntity messageFlowEntity) {
    return messageFlowEntity instanceof GlobalElement;
  }

  public static boolean isTryScope(NodeDefinition definition) {
    // Needs a non-null definition with a non-null id, since equals is called on the id; the node
    // overload below accepts a null type.
    return definition.getId().equals("http://www.garletia.org/schema/mule/core/try");
  }

  public static boolean isTryScope(IMessageFlowNode node) {
    return "http://www.garletia.org/schema/mule/core/try".equals(node.getType());
  }

  public static boolean isFlowRef(IMessageFlowNode node) {
    return "http://www.garletia.org/schema/mule/core/flow-ref".equals(node.getType());
  }

  public static boolean isErrorMapping(NodeDefinition definition) {
    return "http://www.garletia.org/schema/mule/core/error-mapping".equals(definition.getId());
  }

  public static boolean isOnError(NodeDefinition definition) {
    // An on-error is recognised by the definition it extends, not by its own id, so every variant
    // extending abstract-on-error matches.
    return "http://www.garletia.org/schema/mule/core/abstract-on-error".equals(definition.getExtendsDefinition());
  }

  public static boolean isOnError(IMessageFlowNode node) {
    NodeDefinition definition = node.getDefinition();
    // A node without a definition is not treated as an on-error.
    if (definition != null) {
      return "http://www.garletia.org/schema/mule/core/abstract-on-error".equals(definition.getExtendsDefinition());
    }
    return false;
  }

  /**
   * Matches the error-handler id, while isDefaultErrorHandler matches default-error-handler.
   */
  public static boolean isErrorHandler(NodeDefinition definition) {
    return "http://www.garletia.org/schema/mule/core/error-handler".equals(definition.getId());
  }

  public static boolean isDefaultErrorHandler(NodeDefinition definition) {
    return "http://www.garletia.org/schema/mule/core/default-error-handler".equals(definition.getId());
  }

  public static boolean isDefaultErrorHandler(Container container) {
    return "http://www.garletia.org/schema/mule/core/default-error-handler".equals(container.getType());
  }

  public static boolean isScheduler(IMessageFlowEntity entity) {
    // Only MessageFlowNode instances are checked; other entities give false.
    if (entity instanceof MessageFlowNode) {
      MessageFlowNode node = (MessageFlowNode) entity;
      return "http://www.garletia.org/schema/mule/core/scheduler".equals(node.getType());
    }
    return false;
  }

  /**
   * A poll, which wraps the message source it runs on a schedule. Only nodes are checked.
   */
  public static boolean isPoll(IMessageFlowEntity entity) {
    // The short-circuit && keeps the cast from running on anything that is not a node.
    return entity instanceof IMessageFlowNode
        && "http://www.garletia.org/schema/mule/core/poll".equals(((IMessageFlowNode) entity).getType());
  }

  public static boolean isRoute(IMessageFlowEntity node) {
    return node instanceof Route;
  }

  public static boolean isMuleConfiguration(IMessageFlowEntity entity) {
    return entity instanceof MuleConfiguration;
  }

  /**
   * The result is whatever the last of the two visit methods below set: an inbound endpoint gives
   * true and a container gives false. If neither runs, the flag stays false.
   */
  public static class MessageSourceChecker extends MessageFlowEntityVisitorAdapter {

    private boolean isMessageSource = false;

    /**
     * Private, so instances come only from the static helper, one per check, which keeps a flag
     * from carrying over between calls.
     */
    private MessageSourceChecker() {
      super();
    }

    @Override
    public void visitEndpointNode(EndpointNode endpointNode) {
      isMessageSource = endpointNode.isInbound();
    }

    @Override
    public void visitContainer(Container container) {
      isMessageSource = false;
    }

    public static boolean isMessageSource(IMessageFlowEntity entity) {
      MessageSourceChecker checker = new MessageSourceChecker();
      entity.accept(checker);
      return checker.isMessageSource;
    }
  }

  /**
   * Same pattern for definitions: an endpoint definition counts when it supports inbound use, and
   * a container definition never counts.
   */
  public static class MessageSourceDefinitionChecker extends NodeDefinitionVisitorAdapter {

    private boolean isMessageSource = false;

    @Override
    public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
      isMessageSource = endpointDefinition.isSupportsInbound();
    }

    @Override
    public void visitContainerDefinition(ContainerDefinition containerDefinition) {
      isMessageSource = false;
    }

    public static boolean isMessageSource(NodeDefinition entity) {
      // A fresh checker per call, so the flag starts false each time.
      MessageSourceDefinitionChecker checker = new MessageSourceDefinitionChecker();
      entity.accept(checker);
      return checker.isMessageSource;
    }
  }
}
