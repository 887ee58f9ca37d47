/*
 * Moves a message flow entity out of its current container into a lane of a target compartment,
 * and moves it back on undo. The constructor stores the compartment and the entity, and it records
 * the entity's mule path if one is found in the open editors. doExecute and undo both use the old
 * container, old index and container kept by ReparentEntityCommand. After either move, a
 * splitter's old lane fires an "entities" event, and removeLane runs on the lane that was left.
 * Undo also clears empty lanes from a choice compartment.
 */
package org.mule.tooling.messageflow.command;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.CompartmentEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowEntityRef;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;

public class ReparentEntityToAFlowControlCommand extends ReparentEntityCommand
{

    public ReparentEntityToAFlowControlCommand(CompartmentDecorator compartment, MessageFlowEntity messageFlowEntity)
    {
        super();
        setCompartment(compartment);
        setMessageFlowEntity(messageFlowEntity);
        // This stays true until doExecute has chosen or added the target lane, and then it is
        // reset to false.
        setRemoveLane(true);
        
        MessageFlowEntityRef oldMulePath = MessageFlowUtils.findMulePathForEntityInOpenEditors(messageFlowEntity);
        // When no open editor holds the entity, no old path is set.
        if(oldMulePath != null)
        {
            setOldPath(oldMulePath.getMulePath());
        }
    }

    @Override
    protected void doExecute()
    {
		if(isInterruptedExecution())
		{
			return;
		}
        // The old index has to be read before the move, so that undo can put the entity back at
        // the same position.
        setOldIndex(getOldContainer().findEntityIndex(getMessageFlowEntity()));
        saveAndRemoveIndexProperty();

        // An existing empty lane is reused, so a new lane is added only when the compartment has
        // no empty lane.
        CompartmentLane emptyLane = ((CompartmentDecorator<CompartmentLane>) getCompartment()).getEmptyLane();
        if(emptyLane != null)
        {
            EntityEditPart<?> emptyLanePart = (EntityEditPart<?>) MessageFlowEditor.findEditPartInRegistry(
                getRootEditPart().getViewer(), emptyLane);
            setContainer((CompartmentLaneDecorator) emptyLanePart.getEntityDecorator());
        }
        else
        {
            addLaneToCompartment();
        }
        setRemoveLane(false);
        
        setAfterMessageFlowEntity(null);
        // The after-entity was just cleared, so when it reads null the target is one past
        // getIndex; for example, 0 becomes 1.
        int targetIndex = getIndex();
        if (getAfterMessageFlowEntity() == null)
        {
            targetIndex++;
        }
        getOldContainer().moveMessageFlowEntityTo(getMessageFlowEntity(), getContainer(), targetIndex, isLastCommand());

        // The splitter's old lane is looked up through its edit part, and its decorator fires
        // "entities" so that listeners see the shorter entity list.
        if (getOldContainer() instanceof CompartmentLaneDecorator<?> && isSplitter())
        {
            EntityEditPart<?> oldContainerLanePart = (EntityEditPart<?>) MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(),
                ((CompartmentLaneDecorator<?>) getOldContainer()).getEntity());

            CompartmentLaneDecorator oldContainerlaneDecorator = (CompartmentLaneDecorator<?>) oldContainerLanePart.getEntityDecorator();
            oldContainerlaneDecorator.fireEvent("entities");
        }

        // Lane cleanup runs last, once the entity has already left the old container.
        removeLane(getOldCompartment(), getOldContainer());

    }

    @Override
    public void undo()
    {
		if(isInterruptedExecution())
		{
			return;
		}
        super.undo();
        // Order matters here: the base undo runs first, then the entity returns to inbound and the
        // old lane is restored, and only then is the entity moved back.
        comeBackToInbound();
        addLaneToOldCompartment();
        setRemoveLane(false);
        getContainer().moveMessageFlowEntityTo(getMessageFlowEntity(), getOldContainer(), getOldIndex(), isFirstCommand());


        if (getOldContainer() instanceof CompartmentLaneDecorator<?> && isSplitter())
        {
            EntityEditPart<?> containerLanePart = (EntityEditPart<?>) MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(),
                ((CompartmentLaneDecorator<?>) getOldContainer()).getEntity());
            
            CompartmentLaneDecorator compartmentLaneDecorator = (CompartmentLaneDecorator<?>) containerLanePart.getEntityDecorator();
            compartmentLaneDecorator.fireEvent("entities");
        }
        
        // This removes the lane the entity occupied in the target compartment.
        removeLane(getCompartment(), getContainer());

        removeChoiceEmptyLanes();
    }
    
    private void removeChoiceEmptyLanes()
    {
        CompartmentEditPart compartmentPart = (CompartmentEditPart) MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(),
            ((CompartmentDecorator<?>) getCompartment()).getEntity());
        CompartmentDecorator compDeco = (CompartmentDecorator<?>) getCompartment();
        // Pruning applies only to choice compartments, and only when more than one regular lane
        // exists.
        if(compartmentPart.isFromChoice())
        {
            List<CompartmentLane> toRemove = new ArrayList<CompartmentLane>();
            if(compDeco.getRegularLanesCount() > 1)
            {
                for(CompartmentLane lane: compDeco.getLanes())
                {
                    // Each lane with no entries is removed unless it is the otherwise lane.
                    if(lane.getCompartmentLaneEntries().isEmpty()
                        && lane.isChoiceOtherwiseLane() == false)
                    {
                        toRemove.add(lane);
                    }
                }
                // Lanes are first collected in toRemove, so that the lane list is not modified
                // while it is being iterated.
                for(CompartmentLane lane: toRemove)
                {
                    compDeco.removeLane(lane);
                }
            }            
        }
    }
}
