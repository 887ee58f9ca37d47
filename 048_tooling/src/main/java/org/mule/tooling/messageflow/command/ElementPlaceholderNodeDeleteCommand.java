/*
 * Undoable removal of a given node from an element placeholder. Both execute and undo find the
 * placeholder's edit part in the viewer's registry at the time of the call and work through its
 * decorator. Undo re-adds the same node instance.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.ElementPlaceholder;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.ElementPlaceholderDecorator;

/**
 * Deletes a node from the element place holder
 */
public class ElementPlaceholderNodeDeleteCommand extends Command {

	private EditPartViewer viewer;

	private MessageFlowNode node;

	private ElementPlaceholder elemPlaceholder;

	public ElementPlaceholderNodeDeleteCommand (EditPartViewer viewer,
			MessageFlowNode node, ElementPlaceholder elemPlaceholder) {
		this.viewer = viewer;
		this.node = node;
		this.elemPlaceholder = elemPlaceholder;
	}

	@Override
    public void execute() {
		// The edit part must be registered in the viewer for the placeholder, or the cast and
		// calls below fail.
		EntityEditPart<?> multiPart = MessageFlowEditor.findEditPartInRegistry(viewer,
				elemPlaceholder);
		ElementPlaceholderDecorator decorator = (ElementPlaceholderDecorator) multiPart.getEntityDecorator();

		decorator.removeNode(node);
	}

	/**
	 * Adds the node back
	 */
	@Override
    public void undo() {
		EntityEditPart<?> multiPart = MessageFlowEditor.findEditPartInRegistry(viewer,
				elemPlaceholder);
		ElementPlaceholderDecorator decorator = (ElementPlaceholderDecorator) multiPart.getEntityDecorator();

		// The node is added back through addNode, so it may not return to its original position
		// among the placeholder's entries.
		decorator.addNode(node);
	}
}
