/*
 * Finds message flow entities in a Mule configuration by entity id. Global elements are matched
 * without regard to case among the global entries. Other entities are found by a depth-first
 * search through flows, their lanes, and nested containers, lanes and splitter compartments, and
 * the search stops at the first match. Lane entry lists and compartments call each other
 * recursively, through a visitor that picks the branch for each entry's structure. Every lookup
 * returns null when nothing matches.
 */
package org.mule.tooling.core.model;

import java.util.List;

import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.utils.ObjectHolder;

public class MuleConfigurationEntityLocator {

  /**
   * Returns the first global entry whose id equals entityId ignoring case and that is a
   * GlobalElement; a matching entry of any other type is skipped.
   */
  public static GlobalElement locateGlobal(String entityId, MuleConfiguration config) {
    IMessageFlowEntity located;
    for (IMessageFlowEntity e : config.getGlobalEntries()) {
      located = e;
      if (located.getEntityId().equalsIgnoreCase(entityId) && located instanceof GlobalElement) {
        return (GlobalElement) located;
      }
    }
    return null;
  }

  /**
   * Flow ids are compared case-sensitively. Each flow is checked itself before its contents, and
   * flows are searched in configuration order.
   */
  public static IMessageFlowEntity locate(String entityId, MuleConfiguration config) {
    IMessageFlowEntity located;
    for (Container flow : config.getFlows()) {
      if (flow.getEntityId() != null && flow.getEntityId().equals(entityId))
        return flow;
      located = locate(entityId, flow);
      if (located != null)
        return located;
    }
    return null;
  }

  public static IMessageFlowEntity locate(String entityId, Container flow) {
    IMessageFlowEntity located;
    for (CompartmentLane ln : flow.getLanes()) {
      located = locate(entityId, ln);
      if (located != null)
        return located;
    }
    return null;
  }

  public static IMessageFlowEntity locate(String entityId, CompartmentLane lane) {
    return locateInCompartmentLineEntries(entityId, lane.getCompartmentLaneEntries());
  }

  /**
   * A direct id match on an entry wins. Otherwise the visitor descends into whatever the entry
   * contains; for example, a splitter node leads to its compartment, whose lanes come back here. A
   * null entityId never matches directly, so it ends with null after the whole subtree has been
   * visited.
   */
  private static IMessageFlowEntity locateInCompartmentLineEntries(String entityId, List<IMessageFlowEntity> entries) {
    for (IMessageFlowEntity entry : entries) {
      IMessageFlowEntity entity = entry;
      if (entityId != null && entityId.equals(entity.getEntityId())) {
        return entity;
      } else {
        // The holder carries the visitor's result out, because the anonymous class can only
        // capture effectively final locals.
        ObjectHolder<IMessageFlowEntity> located = new ObjectHolder<>();
        entity.accept(new MessageFlowEntityVisitorAdapter() {

          @Override
          public void visitContainer(Container container) {
            located.set(locateInCompartment(entityId, container));
          }

          @Override
          public void visitCompartmentLane(CompartmentLane lane) {
            located.set(locateInCompartmentLineEntries(entityId, lane.getCompartmentLaneEntries()));
          }

          @Override
          public void visitNestedContainer(NestedContainer nestedContainer) {
            located.set(locateInCompartmentLineEntries(entityId, nestedContainer.getCompartmentLaneEntries()));
          }

          @Override
          public void visitSplitterNode(SplitterNode splitterNode) {
            located.set(locateInCompartment(entityId, splitterNode.getCompartment()));
          }

        });
        // An empty holder means this entry's subtree had no match, so the loop moves on to the
        // next entry.
        if (!located.isNull()) {
          return located.get();
        }
      }
    }
    return null;
  }


  /**
   * Searches each lane of the compartment in order and returns the first hit.
   */
  private static IMessageFlowEntity locateInCompartment(String entityId, Compartment compartment) {
    List<CompartmentLane> scopeLanes = compartment.getLanes();
    IMessageFlowEntity located;
    for (CompartmentLane scopeLane : scopeLanes) {
      located = locate(entityId, scopeLane);
      if (located != null)
        return located;
    }
    return null;
  }
}
