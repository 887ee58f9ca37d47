/*
 * Undoable creation of an endpoint node inside an element placeholder. The constructor resolves
 * the placeholder's own definition through the module manager, which is needed for its
 * multiplicity and direction rules. canExecute checks those rules against the dropped definition.
 * execute looks up the placeholder's edit part in the viewer to reach its decorator, creates the
 * node and adds it. undo removes that same node.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.ElementPlaceholder;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.ElementPlaceholderDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.module.ElementPlaceholderDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;

/**
 * Creates a node as part of an element placeholder
 */
public class ElementPlaceholderNodeCreateCommand extends Command {

	private EditPartViewer viewer;

	private ElementPlaceholder elementPlaceholder;

	private ElementPlaceholderDefinition epDefinition;

	private NodeDefinition definition;

	/**
	 * Remains null when the definition is not an endpoint, which is what undo checks before
	 * removing anything.
	 */
	private MessageFlowNode created;

	public ElementPlaceholderNodeCreateCommand (EditPartViewer viewer,
			ElementPlaceholder elementPlaceholder, NodeDefinition definition) {
		this.viewer = viewer;
		this.elementPlaceholder = elementPlaceholder;
		this.definition = definition;

		IMuleModuleManager man = MuleCorePlugin.getModuleManager();
		NodeDefinition def = man.getDefinition(elementPlaceholder.getType());
		// A null definition falls to the else branch as well, so an unknown placeholder type fails
		// here, before the command can be queued.
		if (def != null && def instanceof ElementPlaceholderDefinition) {
			this.epDefinition = (ElementPlaceholderDefinition) def;
		} else {
			throw new RuntimeException("Expected an element placeholder element.");
		}
	}

	/**
	 * Only endpoint definitions can pass. Any other definition falls through to false.
	 */
	@Override
    public boolean canExecute() {
		/*
		 * If the placeholder allows only one node, verify that none is added.
		 */
		if (elementPlaceholder.getCompartmentLaneEntries().size() > 0
				&& !epDefinition.isAllowsMultipleChildren()) {
			return false;
		} else {

			if (definition instanceof EndpointDefinition) {
				EndpointDefinition edef = ((EndpointDefinition) definition);
				// One matching direction is enough. For example, a placeholder that allows only
				// inbound accepts an endpoint that supports inbound, even if that endpoint also
				// supports outbound.
				if ((epDefinition.isAllowsInbound() && edef.isSupportsInbound())
						|| (epDefinition.isAllowsOutbound() && edef.isSupportsOutbound()))
					{
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Creates the node and adds to the list
	 */
	@Override
    public void execute() {
		// The edit part is resolved at execute time instead of in the constructor, so the
		// decorator comes from the viewer's current registry.
		EntityEditPart<?> msPart = MessageFlowEditor.findEditPartInRegistry(viewer,
				elementPlaceholder);
		ElementPlaceholderDecorator decorator = (ElementPlaceholderDecorator) msPart.getEntityDecorator();

		if (definition instanceof EndpointDefinition) {
			EndpointDirection direction = EndpointDirection.INBOUND;
			// The direction comes only from the placeholder's flags. A placeholder that allows
			// outbound always gets an outbound node, even when it also allows inbound.
			if (epDefinition.isAllowsOutbound()) {
				direction = EndpointDirection.OUTBOUND;
			}

			created = MessageFlowFactory.createEndpointNode(((EndpointDefinition) definition), direction);
		}

		// Only endpoint definitions produce a node
		if (created != null)
			decorator.addNode(created);
	}

	/**
	 * Removes the node from the list
	 */
	@Override
    public void undo() {
		if (created != null) {
			// Looks the edit part up again rather than caching it, so a rebuilt edit part is still
			// found.
			EntityEditPart<?> msPart = MessageFlowEditor.findEditPartInRegistry(viewer,
					elementPlaceholder);
			ElementPlaceholderDecorator decorator = (ElementPlaceholderDecorator) msPart.getEntityDecorator();

			decorator.removeNode(created);
		}
	}
}
