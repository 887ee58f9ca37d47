/*
 * GEF command that adds a created message-flow node to a compartment lane, either at the end or
 * before a given entity. Subclasses set the node through setCreated or addCreatedNode before
 * execute, and execute then fires the created event for it. Undo and redo first look up the lane's
 * entity in the active editor's viewer. If it sits inside a compartment edit part, they rebind the
 * command to that edit part's lane decorator, so that the removal or re-insertion targets the
 * model the view currently shows.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.EditPart;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.CompartmentEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.NodeDefinition;

public class NodeCreateCommand extends CompartmentLaneCommand {

	protected NodeDefinition definition;
	private IMessageFlowNode created;
	protected IMessageFlowEntity addBefore;

	public NodeCreateCommand(
			CompartmentLaneDecorator<? extends CompartmentLane> lane,
			NodeDefinition definition, IMessageFlowEntity addBefore) {
		// The label is built from the definition's name, so a null definition fails here.
		super("Add " + definition.getName(), lane);
		this.definition = definition;
		this.addBefore = addBefore;
	}

	@Override
	public boolean canExecute() {
		// Refused when the entity to insert before may only be the first element, which would push
		// the new node off the front.
		return !MessageFlowUtils.isFirstElementOnly(addBefore);

	}

	public void addCreatedNode(IMessageFlowNode created) {
		setCreated(created);
		CompartmentLaneDecorator<? extends CompartmentLane> laneDecorator = getCompartmentLane();
		// A null addBefore means append after the lane's last entity.
		if (addBefore == null) {
			laneDecorator.addEntity(created);
		} else {
			laneDecorator.addEntityBefore(created, addBefore);
		}
	}

	@Override
	public void undo() {
		IEditorPart activeEditor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// Assumes the active editor is the multi-page message flow editor; any other editor fails
		// this cast.
		MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
		MessageFlowEditor messageFlowEditor = editor.getFlowEditor();
		EntityEditPart<?> entityEditPart = MessageFlowEditor.findEditPartInRegistry(messageFlowEditor.getViewer(),
				getCompartmentLane().getEntity());

		if (entityEditPart != null) {

			EditPart parent = entityEditPart.getParent();

			if (parent instanceof CompartmentEditPart) {

				EntityDecorator<?> model = (EntityDecorator<?>) entityEditPart
						.getModel();
				// The lane is swapped only when the edit part's model is itself a lane decorator;
				// otherwise the lane stored at construction is used.
				if (model instanceof CompartmentLaneDecorator) {
					setCompartmentLane((CompartmentLaneDecorator<?>) model);
				}
			}

		}
		
		((CompartmentLaneDecorator<?>) getCompartmentLane()).removeEntity((MessageFlowEntity) created);
		// Notifies listeners of the lane's entities property so the view refreshes after the
		// removal.
		getCompartmentLane().fireEvent("entities");

	}

	@Override
	public void execute() {
		super.execute();
		// The created node is whatever a subclass set before calling this, so it must be non-null
		// by now.
		MessageFlowUtils.fireCreatedEvent(getCreated());
	}

	public boolean canRedo() {
		return true;
	}

	public void redo() {
		IEditorPart activeEditor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
		MessageFlowEditor messageFlowEditor = editor.getFlowEditor();
		EntityEditPart<?> entityEditPart = MessageFlowEditor.findEditPartInRegistry(messageFlowEditor.getViewer(),
				getCompartmentLane().getEntity());

		if (entityEditPart != null) {

			EditPart parent = entityEditPart.getParent();

			if (parent instanceof CompartmentEditPart) {

				EntityDecorator<?> model = (EntityDecorator<?>) entityEditPart
						.getModel();
				if (model instanceof CompartmentLaneDecorator) {
					setCompartmentLane((CompartmentLaneDecorator<?>) model);
				}

			}
		}

		// Re-inserts the same node instance at the same anchor as the first execute, without
		// firing the created event again.
		if (addBefore == null) {
			getCompartmentLane().addEntity(getCreated());
		} else {
			getCompartmentLane().addEntityBefore(getCreated(), addBefore);
		}

	}

	protected NodeDefinition getNodeDefinition() {
		return definition;
	}

	public void setCreated(IMessageFlowNode created) {
		this.created = created;
	}

	public IMessageFlowNode getCreated() {
		return created;
	}

	public IMessageFlowEntity getAddBefore() {
		return addBefore;
	}

}
