/*
 * Wraps a multi-source node and edits its list of compartment lane entries, so it can act as a
 * container that entities move into and out of. Adds always append, removals match by equals, and
 * each edit fires a "multiSourceNodes" event unless the caller turns it off. A move removes the
 * entity here silently, inserts it silently into the target, and then notifies both sides.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MultiSourceNode;

public class MultiSourceDecorator extends EntityDecorator<MultiSourceNode> implements ContainerOfMovableEntities {

  public static final String PROP_NODES = "multiSourceNodes";

  public MultiSourceDecorator(MultiSourceNode entity) {
    super(entity);

  }

  public void addNode(MessageFlowNode node) {
    addNode(node, true);

  }

  public void removeNode(MessageFlowNode node) {
    removeNode(node, true);
  }

  /**
   * The loop keeps the last entry equal to node. When nothing matches, nothing changes and no
   * event fires.
   */
  public void removeNode(MessageFlowNode node, boolean fireEvent) {
    IMessageFlowEntity toRemove = null;
    for (IMessageFlowEntity current : getEntity().getCompartmentLaneEntries()) {
      if (current.equals(node)) {
        toRemove = current;
      }
    }
    if (toRemove != null) {
      getEntity().getCompartmentLaneEntries().remove(toRemove);
      if (fireEvent) {
        fireEvent(PROP_NODES);
      }
    }
  }

  @Override
  public void addEntity(int index, IMessageFlowEntity messageFlowNode, boolean fireEvent) {
    // The index is ignored and the entity is appended at the end. Anything that is not a
    // MessageFlowNode fails the cast.
    addNode((MessageFlowNode) messageFlowNode, fireEvent);
  }

  public void addNode(MessageFlowNode node, boolean fireEvent) {
    IMessageFlowEntity entity = node;
    getEntity().getCompartmentLaneEntries().add(entity);
    if (fireEvent) {
      fireEvent(PROP_NODES);
    }
  }

  @Override
  public void moveMessageFlowEntityTo(IMessageFlowEntity entity, ContainerOfMovableEntities target, int targetIndex, boolean hasLastEntityToMove) {
    // Both edits run with events off, so listeners never see a half-finished move; the two events
    // below report the result.
    removeNode((MessageFlowNode)entity, false);
    target.addEntity(targetIndex, entity, false);
    fireEvent(PROP_NODES);
    // A target that is not multi-source gets an "entities" event instead, and it must be an
    // EntityDecorator or the cast fails.
    if (target.isMultiSourceDecorator()) {
      ((EntityDecorator) target).fireEvent(PROP_NODES);
    } else {
      ((EntityDecorator) target).fireEvent("entities");
    }
  }

  @Override
  public int findEntityIndex(IMessageFlowEntity entity) {
    // Returns -1 for null or for an entity that is absent; otherwise returns the position of the
    // first equal entry.
    if (entity == null) {
      return -1;
    }
    int index = 0;
    for (IMessageFlowEntity current : getEntity().getCompartmentLaneEntries()) {
      if (current.equals(entity)) {
        return index;
      }
      index++;
    }
    return -1;
  }

  @Override
  public void addEntity(int index, IMessageFlowEntity messageFlowEntity) {
    addNode((MessageFlowNode) messageFlowEntity, true);
  }

  @Override
  public void removeEntity(IMessageFlowEntity entity, boolean fireEvent) {
    removeNode((MessageFlowNode) entity,fireEvent);
  }

  @Override
  public boolean isMultiSourceDecorator() {
    return true;
  }

  @Override
  public IMessageFlowEntity getLastEntity() {
    // Returns null when there are no entries.
    if (getEntity().getCompartmentLaneEntries().size() > 0) {
      return getEntity().getCompartmentLaneEntries().get(getEntity().getCompartmentLaneEntries().size() - 1);
    }
    return null;
  }

  /**
   * A name that no source node of this multi-source already has.
   */
  @Override
  public String getAvailableName(String name) {
    java.util.Set<String> names = new java.util.HashSet<String>();
    for (IMessageFlowEntity entity : getEntity().getCompartmentLaneEntries()) {
      // Only MessageFlowNode entries add names to the set of taken names.
      if (entity instanceof MessageFlowNode) {
        names.add(((MessageFlowNode) entity).getName());
      }
    }
    return org.mule.tooling.model.messageflow.util.NamingUtils.getAvailableName(name, names);
  }
}
