/*
 * Moves an entity into a splitter or router compartment, choosing an empty lane that can take more
 * routes or creating a lane when none fits. The constructor records the target compartment, the
 * entity and its path in any open editor. It also sets the remove-lane flag so that
 * addLaneToCompartment will build a lane when needed. doExecute moves the entity into the chosen
 * lane and removes the source lane if it became empty. Undo moves the entity back, restoring the
 * source lane first and dropping the target lane if it is left empty.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.EditPartViewer;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowEntityRef;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;

public class ReparentEntityToSplitterCommand extends ReparentEntityCommand {

  public ReparentEntityToSplitterCommand(CompartmentDecorator compartment,
                                         IMessageFlowEntity messageFlowEntity,
                                         MuleConfiguration muleConfiguration,
                                         EntityEditPart<? extends IMessageFlowEntity> entityEditPart) {
    super(muleConfiguration, entityEditPart);
    setCompartment(compartment);
    setMessageFlowEntity(messageFlowEntity);
    // Set here so addLaneToCompartment acts during the first execution; doExecute clears it again
    // before the move.
    setRemoveLane(true);
    MessageFlowEntityRef oldMulePath = MessageFlowUtils.findMulePathForEntityInOpenEditors(messageFlowEntity);
    if (oldMulePath != null) {
      setOldPath(oldMulePath.getMulePath());
    }
  }

  protected void doExecute() {
    if (this.isInterruptedExecution()) {
      return;
    }

    this.setOldIndex(this.getOldContainer().findEntityIndex(this.getMessageFlowEntity()));
    CompartmentLane emptyLane = getEmptyLane((CompartmentDecorator) getCompartment());
    EditPartViewer editPartViewer = getRootEditPart().getViewer();
    if (emptyLane != null) {
      EntityEditPart<?> emptyLanePart = MessageFlowEditor.findEditPartInRegistry(editPartViewer, emptyLane);
      setContainer((CompartmentLaneDecorator) emptyLanePart.getEntityDecorator());
    } else {
      addLaneToCompartment();
    }
    // Cleared so that afterwards the flag reports only whether removeLane deleted the source lane.
    setRemoveLane(false);
    this.setAfterMessageFlowEntity(null);
    int targetIndex = this.getIndex();
    // Since the after-entity was just cleared, this branch adds one to getIndex().
    if (this.getAfterMessageFlowEntity() == null) {
      targetIndex++;
    }
    getOldContainer().moveMessageFlowEntityTo(this.getMessageFlowEntity(), getContainer(), targetIndex, isLastCommand());
    removeLane(getOldCompartment(), getOldContainer());
  }

  /**
   * Returns the last lane in iteration order that is empty and growable, or null when none
   * qualifies; the loop does not stop at the first match.
   */
  private CompartmentLane getEmptyLane(CompartmentDecorator compartmentDecorator) {
    Compartment compartment = (Compartment) compartmentDecorator.getEntity();
    CompartmentLane emptyLane = null;
    for (CompartmentLane lane : compartment.getLanes()) {
      if (lane.getCompartmentLaneEntries().isEmpty() && isGrowableRoute(lane)) {
        emptyLane = lane;
      }
    }

    return emptyLane;
  }

  private boolean isGrowableRoute(CompartmentLane lane) {
    if (lane instanceof Route) {
      Route route = (Route) lane;
      // A route whose definition allows at most one occurrence is not reused, while a maximum of 2
      // or more makes it growable. Plain lanes are always growable.
      if (route.getDefinition().getMaxOccurrence() > 1) {
        return true;
      } else {
        return false;
      }
    }
    return true;
  }

  @Override
  public void undo() {
    if (this.isInterruptedExecution()) {
      return;
    }
    super.undo();
    comeBackToInbound();
    // The source lane is rebuilt before the move so the entity has a container to return to.
    addLaneToOldCompartment();
    getContainer().moveMessageFlowEntityTo(getMessageFlowEntity(), getOldContainer(), this.getOldIndex(), isFirstCommand());
    // For splitters the lane decorator is looked up again and its "entities" event is fired on the
    // decorator the viewer currently holds.
    if (getOldContainer() instanceof CompartmentLaneDecorator && isSplitter()) {
      EntityEditPart<?> containerLanePart = MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(),
                                                                                     ((CompartmentLaneDecorator) getOldContainer()).getEntity());
      CompartmentLaneDecorator compartmentLaneDecorator = (CompartmentLaneDecorator) containerLanePart.getEntityDecorator();
      compartmentLaneDecorator.fireEvent("entities");
    }
    // Dropping the target lane when the undo emptied it also sets the flag, so redo's
    // addLaneToCompartment can recreate it.
    removeLane(getCompartment(), getContainer());
  }
}
