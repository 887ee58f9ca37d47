/*
 * Builds, for one configuration, a tree of paths from the configuration to flow-reference nodes
 * whose "name" property equals the searched flow name. preMuleConfiguration seeds root and
 * current. preChildrenVisit and postChildrenVisit push, pop and prune one node per entity. The
 * compartment-lane hooks add a lane node only directly under a splitter, and exception-strategy
 * global elements get their own node under current. visitPatternNode adds matches as leaves of
 * current.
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
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.util.AbstractMessageFlowEntityVisitor;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.MessageProcessorNode;
import org.mule.tooling.model.messageflow.util.RootAwareEntityVisitor;

public class FlowReferencedByMuleTreeBuilderVisitor extends AbstractMessageFlowEntityVisitor implements RootAwareEntityVisitor {

  /**
   * Tree under construction; replaced by preMuleConfiguration and returned by getRoot.
   */
  private IMessageProcessorNode<MuleConfiguration> root;
  /**
   * Cursor that new nodes attach to; each pre hook that moves it down needs its post hook to move
   * it back up.
   */
  private IMessageProcessorNode<? extends MessageFlowEntity> current;
  /**
   * Flow name compared with each flow reference's "name" value; must be non-null because equals is
   * called on it.
   */
  private String nodeName;

  public FlowReferencedByMuleTreeBuilderVisitor(String nodeName) {
    this.nodeName = nodeName;
  }


  @Override
  public void visitEndpointNode(EndpointNode endpointNode) {

  }

  @Override
  public void visitPatternNode(PatternNode patternNode) {
    // Both conditions must hold, the pattern being a flow reference and its "name" matching; a
    // pattern with no "name" property is skipped.
    Optional.ofNullable((IReadOnlyProperty)patternNode.getProperties().getProperty("name")).ifPresent(property -> {
      if (ModelUtils.isFlowRef(patternNode) && nodeName.equals(property.getValue())) {
        this.current.addChild(new MessageProcessorNode(patternNode));
      }
    });
  }

  @Override
  public void visitGlobalUnknown(GlobalUnknown globalUnknown) {

  }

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
    // Lanes become nodes only directly under a splitter, so each splitter branch shows as its own
    // child; elsewhere current is left unchanged.
    if (this.current.getValue() instanceof SplitterNode) {
      MessageProcessorNode<MessageFlowEntity> laneNode = new MessageProcessorNode<MessageFlowEntity>(lane);
      this.current.addChild(laneNode);
      this.current = laneNode;
    }
    return true;
  }

  @Override
  public boolean postCompartmentLane(CompartmentLane lane) {
    IMessageProcessorNode<? extends MessageFlowEntity> parent = this.current.getParent();
    // Checking the parent pairs with preCompartmentLane, because after a lane was pushed, current
    // is that lane and its parent is the splitter. Example: a splitter with two lanes where only
    // the second holds a match loses the first lane node and keeps the second.
    if (parent != null && parent.getValue() instanceof SplitterNode) {
      //Drop the lane node if it ended up without children
      if (current.getChildren().isEmpty() && parent != null) {
        parent.getChildren().removeIf(child -> child.equals(current));
      }
      this.current = parent;
    }
    return true;
  }

  @Override
  public boolean preGlobalElement(GlobalElement globalElement) {
    if (MessageFlowUtils.isExceptionStrategy(globalElement)) {
      MessageProcessorNode<MessageFlowEntity> laneNode = new MessageProcessorNode<MessageFlowEntity>(globalElement);
      // This node is attached under current, and postGlobalElement leaves it in place even with no
      // children, since that hook does not prune.
      this.current.addChild(laneNode);
      this.current = laneNode;
    }
    return true;
  }

  @Override
  public boolean postGlobalElement(GlobalElement globalElement) {
    if (MessageFlowUtils.isExceptionStrategy(globalElement)) {
      // Returns to the node that was current before preGlobalElement.
      this.current = this.current.getParent();
    }
    return true;
  }

  @Override
  public boolean preMuleConfiguration(MuleConfiguration muleConfiguration) {
    // Root has no parent, so the pruning in postChildrenVisit never removes it.
    this.root = new MessageProcessorNode(muleConfiguration);
    this.current = this.root;
    return true;
  }

  @Override
  public void preChildrenVisit(MessageFlowEntity entity) {
    // The entity's children attach to this node while they are visited.
    MessageProcessorNode<MessageFlowEntity> messageProcessorNode = new MessageProcessorNode(entity);
    this.current.addChild(messageProcessorNode);
    this.current = messageProcessorNode;
  }

  @Override
  public void postChildrenVisit(MessageFlowEntity entity) {
    //Drop the node if it ended up without children
    if (current.getChildren().isEmpty() && current.getParent() != null) {
      // A parent emptied this way is pruned in turn when its own postChildrenVisit runs.
      current.getParent().getChildren().removeIf(child -> child.equals(current));
    }
    // Moves up only after the check above, which still needs current.
    this.current = this.current.getParent();
  }

  @Override
  public IMessageProcessorNode<MuleConfiguration> getRoot() {
    return root;
  }
}
