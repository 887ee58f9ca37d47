/*
 * Decorates a Compartment so that lane edits keep the model's lane list and the backing element
 * tree in step, notifying observers with the "lanes" event. Adding a lane puts it in the list and
 * attaches its element only if the element has no parent yet. Removing a lane drops it from the
 * list and detaches its element only if it has a parent. The query helpers scan the lanes to find
 * an otherwise lane or an empty lane, or to flatten every lane's entries in lane order.
 */
package org.mule.tooling.model.messageflow.decorator;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;

public class CompartmentDecorator extends EntityDecorator<Compartment> {
  public static final String PROP_LANES = "lanes";
  /**
   * Only stored and reported here, and no method in this class checks it.
   */
  boolean editable = true;

  public CompartmentDecorator(Compartment entity, boolean editable) {
    super(entity);
    this.editable = editable;
  }

  public boolean isEditable() {
    return editable;
  }

  public void addLane(CompartmentLane lane) {
    addLane(lane, true);
  }

  public void removeLane(CompartmentLane lane) {
    removeLane(lane, true);
  }

  public void removeLane(CompartmentLane lane, boolean fireEventEnabled) {
    getEntity().getLanes().remove(lane);
    IElementWrapper element = lane.getElement();
    // A lane whose element is already detached is only dropped from the list.
    if (element.getParent() != null) {
      getEntity().getElement().removeChild(element);
    }
    // Callers doing several edits can pass false and fire a single event afterwards.
    if (fireEventEnabled) {
      this.fireEvent(PROP_LANES);
    }
  }

  public void addLane(CompartmentLane lane, boolean fireEventEnabled) {
    getEntity().getLanes().add(lane);
    IElementWrapper element = lane.getElement();
    if (element.getParent() == null) {
      getEntity().getElement().add(element);
    }
    if (fireEventEnabled) {
      this.fireEvent(PROP_LANES);
    }
  }

  /**
   * The same index is used for the list and the element children, so both must be aligned for the
   * insert to land in matching positions. This variant always fires.
   */
  public void addLane(int index, CompartmentLane lane) {
    getEntity().getLanes().add(index, lane);
    IElementWrapper element = lane.getElement();
    if (element.getParent() == null) {
      getEntity().getElement().add(index, element);
    }
    this.fireEvent(PROP_LANES);
  }

  public int getRegularLanesCount() {
    // Counts every lane in the list, including any otherwise lane.
    return getEntity().getLanes().size();
  }

  /**
   * True when one of the lanes is a choice's otherwise lane.
   */
  public boolean hasOtherwiseLane() {
    for (CompartmentLane lane : getEntity().getLanes()) {
      if (lane.isChoiceOtherwiseLane()) {
        return true;
      }
    }
    return false;
  }

  public CompartmentLane getEmptyLane() {
    CompartmentLane emptyLane = null;
    // The loop keeps overwriting the result, so the last empty lane is returned, not the first. If
    // no lane is empty, the result is null.
    for (CompartmentLane lane : getEntity().getLanes()) {
      if (lane.getCompartmentLaneEntries().isEmpty()) {
        emptyLane = lane;
      }
    }
    return emptyLane;
  }

  public List<CompartmentLane> getLanes() {
    return getEntity().getLanes();
  }

  public List<IMessageFlowEntity> getCompartmentLanesEntries() {
    // Builds a new list on each call, so changes to it do not reach the lanes.
    List<IMessageFlowEntity> entries = new ArrayList<IMessageFlowEntity>();
    for (CompartmentLane lane : getLanes()) {
      for (IMessageFlowEntity entity : lane.getCompartmentLaneEntries()) {
        entries.add(entity);
      }
    }
    return entries;
  }

}
