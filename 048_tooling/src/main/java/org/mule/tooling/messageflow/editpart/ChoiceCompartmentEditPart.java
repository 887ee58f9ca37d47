/*
 * Builds the ordered lane list for a choice compartment and redraws the request-flow connectors
 * from the splitter's pattern to its lanes. The pattern is the first PatternEditPart among the
 * parent splitter's children, and its outbound connectors are cleared first. Each lane then reuses
 * its existing decorator, with inbound cleared, or gets a new one. Lanes with entries come first,
 * then one empty lane, then the otherwise lane. Only lanes with entries and the otherwise lane
 * receive a connector. Finally the pattern part refreshes its outbound list and connections.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ConnectorType;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;

public class ChoiceCompartmentEditPart extends SplitterCompartmentEditPart {

  public ChoiceCompartmentEditPart(EntityDecorator<Compartment> entityDecorator) {
    super(entityDecorator);
  }

  /**
   * Casts the parent to SplitterEditPart, so this part must sit directly under a splitter. When no
   * pattern child is found, lanes are still ordered but no connectors are created.
   */
  protected List<EntityDecorator<?>> buildDisplayModel() {
    SplitterEditPart splitter = (SplitterEditPart) getParent();
    PatternEditPart patternPart = null;
    EntityDecorator<PatternNode> splitterPattern = null;
    for (EditPart child : (List<EditPart>) splitter.getChildren()) {
      if (child instanceof PatternEditPart) {
        patternPart = (PatternEditPart) child;
        splitterPattern = patternPart.getEntityDecorator();
        // Outbound is emptied here and inbound per lane in getOrCreateDecorator, so each rebuild
        // starts from empty connector lists before the connectors below are created again.
        splitterPattern.getOutbound().clear();
        break;
      }
    }

    List<EntityDecorator<?>> model = new ArrayList<>();
    CompartmentDecorator compartment = (CompartmentDecorator) getEntityDecorator();
    CompartmentLaneDecorator<?> otherwiseLane = null;
    CompartmentLaneEditPart otherwiseEditPart = null;
    CompartmentLaneDecorator<?> emptyLane = null;
    // Iterates over a copy, so the loop works on a snapshot of the entity's lanes.
    List<CompartmentLane> lanes = new ArrayList<>(getEntity().getLanes());
    for (CompartmentLane lane : lanes) {
      CompartmentLaneEditPart laneEditPart = (CompartmentLaneEditPart) MessageFlowEditor.findEditPartInRegistry(getViewer(), lane);
      CompartmentLaneDecorator<?> laneDecorator = getOrCreateDecorator(compartment, lane, laneEditPart);
      if (laneDecorator.isChoiceOtherwiseLane()) {
        otherwiseLane = laneDecorator;
        otherwiseEditPart = laneEditPart;
        continue; // otherwise lane put as last later on
      }

      if (lane.getCompartmentLaneEntries().isEmpty()) {
        // Only one empty lane is kept: with lanes [A with entries, B empty, C empty, O otherwise]
        // the model becomes [A, C, O], and B is left out.
        emptyLane = laneDecorator; // empty lane put after the regular lanes later on
        updateConnections(laneEditPart);
        continue;
      }

      model.add(laneDecorator);
      if (splitterPattern != null && !lane.getCompartmentLaneEntries().isEmpty()) {
        MessageFlowFactory.createConnector(splitterPattern, laneDecorator, ConnectorType.REQUEST_FLOW);
        laneDecorator.setShowResponse(false);
      }
      updateConnections(laneEditPart);
    }

    if (emptyLane != null) {
      model.add(emptyLane); // adding the empty one just before the otherwise one
    }

    if (otherwiseLane != null) { // isChoiceOtherwiseLane=true will be last lane on gui
      model.add(otherwiseLane);
      if (splitterPattern != null) {
        // Unlike regular lanes, the otherwise lane is connected even when it has no entries. Its
        // edit part is refreshed only in that case.
        MessageFlowFactory.createConnector(splitterPattern, otherwiseLane, ConnectorType.REQUEST_FLOW);
        otherwiseLane.setShowResponse(false);
        updateConnections(otherwiseEditPart);
      }
    }

    if (patternPart != null) {
      // Runs after all connectors are created so the pattern part picks up the new outbound list.
      patternPart.updateOutbound();
      patternPart.updateConnections();
    }

    return model;
  }

  private void updateConnections(CompartmentLaneEditPart laneEditPart) {
    if (laneEditPart != null)
      laneEditPart.updateConnections();
  }

  /**
   * Reusing the edit part's decorator keeps the lane bound to its existing view. A new decorator
   * takes editability from the compartment.
   */
  private CompartmentLaneDecorator<?> getOrCreateDecorator(CompartmentDecorator compartment, CompartmentLane lane,
                                                           CompartmentLaneEditPart laneEditPart) {
    CompartmentLaneDecorator<?> laneDecorator;
    if (laneEditPart != null) {
      laneDecorator = (CompartmentLaneDecorator<?>) laneEditPart.getEntityDecorator();
      laneDecorator.getInbound().clear();
    } else {
      laneDecorator = new CompartmentLaneDecorator<>(lane, compartment.isEditable());
    }
    return laneDecorator;
  }
}
