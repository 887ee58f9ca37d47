/*
 * Depth-first traversal of a configuration for subclasses that override visitor methods. It first
 * visits the global entries that are GlobalElement instances, then every flow's lanes and their
 * entries. Each entity is first passed to this visitor, so subclass callbacks run before the
 * entity's children. Then visitMessageFlowNode may prune the descent for node entities. Finally an
 * inner visitor descends into children: splitter compartments, nested container entries, container
 * and compartment lanes, and lane or route entries. Leaf kinds stop the descent.
 */
package org.mule.tooling.model.messageflow;

import java.util.List;

import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;

public abstract class MuleConfigurationTraverser extends MessageFlowEntityVisitorAdapter {

  private final MuleConfiguration muleConfig;

  public MuleConfigurationTraverser(MuleConfiguration muleConfig) {
    this.muleConfig = muleConfig;
  }

  public void traverse() {

    List<IMessageFlowEntity> globalEntries = muleConfig.getGlobalEntries();
    for (IMessageFlowEntity globalEntry : globalEntries) {
      // Global entries of other kinds, such as unknown globals, are skipped entirely.
      if (globalEntry instanceof GlobalElement) {
        continueVisiting(globalEntry);
      }
    }

    List<Container> flows = muleConfig.getFlows();
    for (Container flow : flows) {
      continueVisitingCompartment(flow);
    }

  }

  private void continueVisitingCompartment(Compartment compartment) {
    // A null compartment, such as a splitter without one, simply ends that branch.
    if (compartment != null) {
      continueVisiting(compartment.getLanes());
    }
  }

  private void continueVisiting(List<CompartmentLane> lanes) {
    for (CompartmentLane lane : lanes) {
      continueVisitingEntries(lane.getCompartmentLaneEntries());
    }
  }

  private void continueVisitingEntries(List<IMessageFlowEntity> compartmentLaneEntries) {
    for (IMessageFlowEntity entry : compartmentLaneEntries) {
      continueVisiting(entry);
    }
  }

  private void continueVisiting(IMessageFlowEntity entity) {

    // Pre-order step: the subclass's visit method sees the entity before any of its contents.
    entity.accept(this);

    boolean shouldKeepVisiting = true;
    // Entities that are not nodes, such as lanes, are always descended into.
    if (entity instanceof IMessageFlowNode) {
      shouldKeepVisiting = visitMessageFlowNode((IMessageFlowNode) entity);
    }

    if (shouldKeepVisiting) {
      // Only the container kinds below recurse; every empty method marks a leaf for descent.
      entity.accept(new MessageFlowEntityVisitor() {

        @Override
        public void visitUnknownNode(UnknownNode unknownNode) {}

        @Override
        public void visitCommentNode(CommentContainer commentNode) {}

        @Override
        public void visitSplitterNode(SplitterNode splitterNode) {
          continueVisitingCompartment(splitterNode.getCompartment());
        }

        @Override
        public void visitPatternNode(PatternNode patternNode) {}

        @Override
        public void visitNestedContainer(NestedContainer nestedContainer) {
          continueVisitingEntries(nestedContainer.getCompartmentLaneEntries());
        }

        @Override
        public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {}

        @Override
        public void visitGlobalUnknown(GlobalUnknown globalUnknown) {}

        @Override
        public void visitGlobalElement(GlobalElement globalElement) {}

        @Override
        public void visitEndpointNode(EndpointNode endpointNode) {}

        @Override
        public void visitContainer(Container container) {
          continueVisitingCompartment(container);
        }

        @Override
        public void visitCompartmentLane(CompartmentLane lane) {
          continueVisitingEntries(((CompartmentLane) entity).getCompartmentLaneEntries());
        }

        @Override
        public void visitCompartment(Compartment compartment) {
          continueVisitingCompartment(compartment);
        }

        @Override
        public void visitRoute(Route route) {
          // Routes are walked like lanes, so their entries are visited the same way.
          visitCompartmentLane(route);
        }

      });
    }

  }

  /**
   * @return true to keep visiting the contents of the specified entity
   */
  protected boolean visitMessageFlowNode(IMessageFlowNode entity) {
    // Default keeps the full walk; returning false skips the node's children but still lets the
    // walk go on to its siblings.
    return true;
  }

  public MuleConfiguration getConfiguration() {
    return muleConfig;
  }

}
