/*
 * Removes one node from a multi-source node as an undoable GEF command, and undo adds it back.
 * Both directions find the multi-source's edit part in the viewer's registry and change its
 * children through its MultiSourceDecorator. For the composite-source type, both then fire an
 * exchangePattern event.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.decorator.MultiSourceDecorator;

@SuppressWarnings("restriction")
public class MultiSourceNodeDeleteCommand extends Command {
	private EditPartViewer viewer;
	private MessageFlowNode node;
	private MultiSourceNode multi;

	public MultiSourceNodeDeleteCommand(EditPartViewer viewer, MessageFlowNode node, MultiSourceNode multi) {
		super();
		this.viewer = viewer;
		this.node = node;
		this.multi = multi;
	}
	
	public void execute() {
		EntityEditPart<?> multiPart = MessageFlowEditor.findEditPartInRegistry(viewer, multi);
		MultiSourceDecorator decorator = (MultiSourceDecorator) multiPart.getEntityDecorator();
		
		decorator.removeNode(node);
		
		// The event follows the removal so listeners see the changed children.
		if(multi.getType().equals("http://www.garletia.org/schema/mule/core/composite-source"))
			decorator.fireEvent("exchangePattern");
	}
	
	public void undo() {
		EntityEditPart<?> multiPart = MessageFlowEditor.findEditPartInRegistry(viewer, multi);
		MultiSourceDecorator decorator = (MultiSourceDecorator) multiPart.getEntityDecorator();
		
		// Undo re-adds the same node instance that execute removed rather than building a new one.
		decorator.addNode(node);
		
		if(multi.getType().equals("http://www.garletia.org/schema/mule/core/composite-source"))
			decorator.fireEvent("exchangePattern");
	}
}
