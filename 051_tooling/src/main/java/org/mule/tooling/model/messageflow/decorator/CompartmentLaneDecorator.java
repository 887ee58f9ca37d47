/*
 * Decorates a compartment lane as an ordered container of flow entities. It keeps the lane's entry
 * list and its element's children in step and fires "entities" for observers. An endpoint that
 * becomes the first entry also triggers "inbound.endpoint". Insert-before and insert-after rebuild
 * the entry list around an anchor and place the element relative to the anchor's element; both do
 * nothing if the anchor is missing or the entity is already present. moveMessageFlowEntityTo
 * removes and re-adds an entity without events, then notifies both lanes once. Neighbour lookups
 * and unique-name suggestions work from the same entry list.
 */
package org.mule.tooling.model.messageflow.decorator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.util.NamingUtils;

public class CompartmentLaneDecorator<T extends CompartmentLane> extends EntityDecorator<T>
    implements ContainerOfMovableEntities {
  /**
   * Only stored and reported, and no method here reads it.
   */
  private boolean showResponse = true;
  boolean editable = true;
  public static final String PROP_ENTITIES = "entities";
  public static final String PROP_INBOUND_ENDPOINT = "inbound.endpoint";
  /**
   * Same string as EntityDecorator.PROP_OUTBOUND, so observers cannot tell the two apart by event
   * id.
   */
  public static final String PROP_OUTBOUND_ENDPOINT = "outbound";

  public static final String FIGURE_CHANGED = "figure.changed";
  private boolean horizontal;

  public CompartmentLaneDecorator(T entity, boolean editable, boolean isVertical) {
    super(entity);
    this.editable = editable;
    // Stored as the inverse of isVertical. The two-argument constructor defaults to horizontal.
    this.horizontal = !isVertical;
  }

  public CompartmentLaneDecorator(T entity, boolean editable) {
    super(entity);
    this.editable = editable;
    this.horizontal = true;
  }

  public boolean isHorizontal() {
    return this.horizontal;
  }

  public void setHorizontal(boolean horizontal) {
    this.horizontal = horizontal;
  }

  public boolean isShowResponse() {
    return showResponse;
  }

  public void setShowResponse(boolean showResponse) {
    this.showResponse = showResponse;
  }

  public boolean isChoiceOtherwiseLane() {
    return getEntity().isChoiceOtherwiseLane();
  }

  public boolean isEditable() {
    return editable;
  }

  public void addEntity(IMessageFlowEntity entity) {
    getEntity().getCompartmentLaneEntries().add(entity);
    IElementWrapper laneElement = getEntity().getElement();
    IElementWrapper childElement = entity.getElement();
    // The element is appended at the end, matching the list append just above.
    laneElement.add(childElement);
    this.setChanged();
    fireEvent(PROP_ENTITIES);
    // Here any inbound endpoint triggers the extra event wherever it lands, even though it is
    // appended last.
    if ((entity instanceof EndpointNode) && (((EndpointNode) entity).getDirection() == EndpointDirection.INBOUND)) {
      fireEvent(PROP_INBOUND_ENDPOINT);
    }
  }

  public IMessageFlowEntity getFirstEntity() {
    List<IMessageFlowEntity> entities = getEntity().getCompartmentLaneEntries();
    if (!entities.isEmpty()) {
      return entities.get(0);
    }
    return null;
  }

  private boolean containsEntity(IMessageFlowEntity entity) {
    for (IMessageFlowEntity current : getEntity().getCompartmentLaneEntries()) {
      if (current.equals(entity)) {
        return true;
      }
    }
    return false;
  }

  public void addEntityBefore(IMessageFlowEntity entity, IMessageFlowEntity before) {
    // An anchor that is missing or null gives -1 and aborts with no change and no event.
    int beforeIndex = findEntityIndex(before);
    if (beforeIndex == -1) {
      return;
    }
    // Refusing duplicates keeps each entity at most once in the lane.
    if (containsEntity(entity)) {
      return;
    }
    IMessageFlowEntity added = entity;
    List<IMessageFlowEntity> updated = new ArrayList<IMessageFlowEntity>();
    // Example: entries [A,B,C], inserting X before B gives [A,X,B,C].
    for (IMessageFlowEntity current : getEntity().getCompartmentLaneEntries()) {
      if (current.equals(before)) {
        updated.add(added);
      }
      updated.add(current);
    }
    getEntity().getCompartmentLaneEntries().clear();
    getEntity().getCompartmentLaneEntries().addAll(updated);
    getEntity().getElement().addBefore(entity.getElement(), before.getElement());
    fireEvent(PROP_ENTITIES);
    // Fires only when the new entity becomes the first entry. Any endpoint qualifies here,
    // whatever its direction.
    if ((entity instanceof EndpointNode) && (beforeIndex == 0)) {
      fireEvent(PROP_INBOUND_ENDPOINT);
    }
  }

  public void addEntityAfter(IMessageFlowEntity entity, IMessageFlowEntity after) {
    if (findEntityIndex(after) == -1) {
      return;
    }
    if (containsEntity(entity)) {
      return;
    }
    IMessageFlowEntity added = entity;
    List<IMessageFlowEntity> updated = new ArrayList<IMessageFlowEntity>();
    // Example: entries [A,B,C], inserting X after B gives [A,B,X,C]. No inbound event is fired,
    // since the entity can never end up first.
    for (IMessageFlowEntity current : getEntity().getCompartmentLaneEntries()) {
      updated.add(current);
      if (current.equals(after)) {
        updated.add(added);
      }
    }
    getEntity().getCompartmentLaneEntries().clear();
    getEntity().getCompartmentLaneEntries().addAll(updated);
    getEntity().getElement().addAfter(entity.getElement(), after.getElement());
    fireEvent(PROP_ENTITIES);
  }

  @Override
  public void removeEntity(IMessageFlowEntity entity, boolean fireEvent) {
    // If no entry equals the entity, nothing is removed and no event fires, even when fireEvent is
    // true.
    IMessageFlowEntity toDelete = null;
    for (IMessageFlowEntity current : getEntity().getCompartmentLaneEntries()) {
      if (current.equals(entity)) {
        toDelete = current;
      }
    }
    if (toDelete != null) {
      getEntity().getCompartmentLaneEntries().remove(toDelete);
      getEntity().getElement().removeChild(toDelete.getElement());
      if (fireEvent) {
        this.fireEvent(PROP_ENTITIES);
      }
    }
  }

  public void removeEntity(MessageFlowEntity entity) {
    removeEntity(entity, true);
  }

  @Override
  public void moveMessageFlowEntityTo(IMessageFlowEntity entity, ContainerOfMovableEntities target, int targetIndex,
      boolean hasLastEntityToMove) {
    // Both steps run silently, so each side fires exactly once below instead of firing twice.
    removeEntity(entity, false);
    target.addEntity(targetIndex, entity, false);
    this.fireEvent(PROP_ENTITIES);
    // A configuration target gets "flows" instead of "entities". Any other target is cast to
    // EntityDecorator, so it must be one.
    if (target instanceof MuleConfigurationDecorator) {
      ((EntityDecorator<?>) target).fireEvent("flows");
    } else {
      ((EntityDecorator<?>) target).fireEvent(PROP_ENTITIES);
      // The inbound event waits for the last entity of a multi-entity move, and only fires if an
      // endpoint lands at position 0.
      if ((entity instanceof EndpointNode) && (targetIndex == 0) && hasLastEntityToMove) {
        ((EntityDecorator<?>) target).fireEvent(PROP_INBOUND_ENDPOINT);
      }
    }

  }

  public IMessageFlowEntity getEntityBefore(IMessageFlowEntity entity) {
    IMessageFlowEntity before = null;
    // Returns null for the first entry. If the entity is absent, the loop finishes and the last
    // entry is returned.
    for (IMessageFlowEntity current : getEntity().getCompartmentLaneEntries()) {
      if (current.equals(entity)) {
        return before;
      }
      before = current;
    }
    return before;
  }

  public IMessageFlowEntity getEntityAfter(IMessageFlowEntity entity) {
    IMessageFlowEntity after = null;
    // Example: with [A,B,C] and B, the loop sees B as the previous entry when it reaches C and
    // returns C. The result is null for the last entry or an absent one.
    for (IMessageFlowEntity current : getEntity().getCompartmentLaneEntries()) {
      if ((after != null) && after.equals(entity)) {
        return current;
      }
      after = current;
    }
    return null;
  }

  @Override
  public IMessageFlowEntity getLastEntity() {
    if (!getEntity().getCompartmentLaneEntries().isEmpty()) {
      return getEntity().getCompartmentLaneEntries().get(getEntity().getCompartmentLaneEntries().size() - 1);
    }
    return null;
  }

  @Override
  public int findEntityIndex(IMessageFlowEntity entity) {
    // A null entity is reported as absent rather than compared.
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
  public void addEntity(int index, IMessageFlowEntity messageFlowEntity, boolean fireEvent) {
    IMessageFlowEntity added = messageFlowEntity;
    // The index must lie between 0 and the list size, otherwise the list throws. The element is
    // inserted at the same index.
    getEntity().getCompartmentLaneEntries().add(index, added);
    getEntity().getElement().add(index, messageFlowEntity.getElement());
    if (fireEvent) {
      this.fireEvent(PROP_ENTITIES);
      // When events are off, the inbound signal is skipped too and is left to the caller, as
      // moveMessageFlowEntityTo does.
      if ((messageFlowEntity instanceof EndpointNode) && (index == 0)) {
        this.fireEvent(PROP_INBOUND_ENDPOINT);
      }
    }
  }

  @Override
  public void addEntity(int index, IMessageFlowEntity messageFlowEntity) {
    addEntity(index, messageFlowEntity, true);
  }

  private Set<String> getListOfContainedEntityNames() {
    Set<String> names = new HashSet<String>();
    for (IMessageFlowEntity entity : getEntity().getCompartmentLaneEntries()) {
      // Only MessageFlowNode entries contribute names. Other entities are ignored for clashes.
      if (entity instanceof MessageFlowNode) {
        names.add(((MessageFlowNode) entity).getName());
      }
    }
    return names;
  }

  @Override
  public String getAvailableName(String name) {
    // The proposed name is checked against the names of the nodes currently in this lane.
    return NamingUtils.getAvailableName(name, this.getListOfContainedEntityNames());
  }

}
