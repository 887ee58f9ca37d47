/*
 * Collects, for one configuration, the paths from the configuration down to error-handler
 * containers whose "ref" property equals the searched name. The traversal calls the hooks on this
 * visitor. preMuleConfiguration seeds root and current. preChildrenVisit and postChildrenVisit
 * push and pop one node per entity through the shared current cursor. visitNestedContainer
 * attaches matches as leaves under whatever node is current. Entity nodes that end up with no
 * children are pruned on the way back up, so the branches built through preChildrenVisit stay only
 * when they lead to a match.
 */
package org.mule.tooling.messageflow.referenced;

import java.util.Optional;

import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.util.AbstractMessageFlowEntityVisitor;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.MessageProcessorNode;
import org.mule.tooling.model.messageflow.util.RootAwareEntityVisitor;

/**
 * Builds a tree of the elements that hold an error handler referencing the given name.
 */
public class ErrorHandlerReferencedByMuleTreeBuilderVisitor extends AbstractMessageFlowEntityVisitor implements RootAwareEntityVisitor {

  /**
   * Tree under construction; set once per configuration by preMuleConfiguration and handed out
   * through getRoot.
   */
  private IMessageProcessorNode<MuleConfiguration> root;
  /**
   * Cursor into the tree that new nodes are attached to; pre hooks move it down and post hooks
   * move it back to its parent, so each pre call needs its matching post call.
   */
  private IMessageProcessorNode<? extends MessageFlowEntity> current;
  /**
   * Error handler name compared with each container's "ref" value; it must be non-null because
   * equals is called on it.
   */
  private String nodeName;

  public ErrorHandlerReferencedByMuleTreeBuilderVisitor(String nodeName) {
    this.nodeName = nodeName;
  }


  @Override
  public void visitEndpointNode(EndpointNode endpointNode) {

  }

  @Override
  public void visitPatternNode(PatternNode patternNode) {}

  @Override
  public void visitGlobalUnknown(GlobalUnknown globalUnknown) {}

  @Override
  public void visitUnknownNode(UnknownNode unknownNode) {

  }

  @Override
  public void visitCommentNode(CommentContainer commentNode) {

  }

  @Override
  public boolean preCompartment(Compartment compartment) {
    return true;
  }

  @Override
  public boolean postCompartment(Compartment compartment) {
    return true;
  }

  @Override
  public boolean postMuleConfiguration(MuleConfiguration muleConfiguration) {
    return true;
  }

  @Override
  public boolean preCompartmentLane(CompartmentLane lane) {
    // Error-handler containers answer false here and in postCompartmentLane, and every other lane
    // answers true; such containers are matched in visitNestedContainer.
    if (lane instanceof NestedContainer) {
      return !ModelUtils.isErrorHandler(((NestedContainer) lane).getDefinition());
    }
    return true;
  }

  @Override
  public boolean postCompartmentLane(CompartmentLane lane) {
    if (lane instanceof NestedContainer) {
      return !ModelUtils.isErrorHandler(((NestedContainer) lane).getDefinition());
    }
    return true;
  }

  @Override
  public boolean preGlobalElement(GlobalElement globalElement) {
    // The fresh node becomes current without being added under the previous current, so matches
    // found inside this global element attach to that node rather than to the tree under root.
    if (MessageFlowUtils.isExceptionStrategy(globalElement)) {
      MessageProcessorNode<MessageFlowEntity> laneNode = new MessageProcessorNode<MessageFlowEntity>(globalElement);
      this.current = laneNode;
    }
    return true;
  }

  @Override
  public boolean postGlobalElement(GlobalElement globalElement) {
    if (MessageFlowUtils.isExceptionStrategy(globalElement)) {
      // Pairs with preGlobalElement: steps from the exception-strategy node to its parent.
      this.current = this.current.getParent();
    }
    return true;
  }

  @Override
  public boolean preMuleConfiguration(MuleConfiguration muleConfiguration) {
    // Starts a new tree for this configuration; root has no parent, which keeps it out of the
    // pruning in postChildrenVisit.
    this.root = new MessageProcessorNode(muleConfiguration);
    this.current = this.root;
    return true;
  }

  @Override
  public void preChildrenVisit(MessageFlowEntity entity) {
    // Each entity gets a node before its children are visited, so a deep match keeps its whole
    // ancestor chain, e.g. configuration > entity > nested entity > matching container.
    MessageProcessorNode<MessageFlowEntity> messageProcessorNode = new MessageProcessorNode(entity);
    this.current.addChild(messageProcessorNode);
    this.current = messageProcessorNode;
  }

  @Override
  public void postChildrenVisit(MessageFlowEntity entity) {
    //Drop the node if it ended up without children
    if (current.getChildren().isEmpty() && current.getParent() != null) {
      // Pruning works bottom-up: if an entity's only child was pruned, that entity is empty when
      // its own postChildrenVisit runs and is removed as well.
      current.getParent().getChildren().removeIf(child -> child.equals(current));
    }
    // Runs after the removal check because that check reads current before it moves.
    this.current = this.current.getParent();
  }

  @Override
  public IMessageProcessorNode<MuleConfiguration> getRoot() {
    return root;
  }

  @Override
  public void visitNestedContainer(NestedContainer nestedContainer) {
    // The inherited handling runs first; the check below then adds the container as a leaf of the
    // node that is current at that point.
    super.visitNestedContainer(nestedContainer);
    if (ModelUtils.isErrorHandler(nestedContainer.getDefinition())) {
      // A missing "ref" property gives an empty Optional and nothing is added; a ref naming
      // another handler is skipped too.
      Optional.ofNullable((IReadOnlyProperty)nestedContainer.getProperties().getProperty("ref")).ifPresent(property -> {
        if (nodeName.equals(property.getValue())) {
          this.current.addChild(new MessageProcessorNode(nestedContainer));
        }
      });
    }
  }
}
