/*
 * Adds a child endpoint or pattern node to an existing multi-source node as an undoable GEF
 * command. The constructor looks up the multi-source's own definition through the module manager
 * and rejects anything that is not a MultiSourceDefinition. canExecute checks that definition's
 * flags against the child definition. execute builds the child and adds it through the decorator
 * of the multi-source's edit part, and undo removes that same child. For the composite-source
 * type, execute and undo both fire an exchangePattern event on the decorator after the change.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.decorator.MultiSourceDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.MultiSourceDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;

@SuppressWarnings("restriction")
public class MultiSourceNodeCreateCommand extends Command {
	
	private EditPartViewer viewer;
	private MultiSourceNode multiSource;
	private MultiSourceDefinition msDefinition;
	private NodeDefinition definition;
	/**
	 * Node built by execute; it stays null when the definition is neither an endpoint nor a
	 * pattern, so both the add and undo skip.
	 */
	private MessageFlowNode created;

	public MultiSourceNodeCreateCommand(EditPartViewer viewer, MultiSourceNode multiSource, NodeDefinition definition) {
		super();
		this.viewer = viewer;
		this.multiSource = multiSource;
		this.definition = definition;
		IMuleModuleManager man = MuleCorePlugin.getModuleManager();
		NodeDefinition def = man.getDefinition(multiSource.getType());
		// The instanceof test alone would already reject null; throwing here stops a command being
		// built for a node whose type is not a multi-source.
		if(def == null || !(def instanceof MultiSourceDefinition)) {
			throw new RuntimeException("Expected a MultiSource node.");
		} else
			msDefinition = (MultiSourceDefinition) def;
	}
	
	public boolean canExecute() {
		// A multi-source that already has any lane entry accepts no more children unless its
		// definition allows multiple.
		if(multiSource.getCompartmentLaneEntries().size() > 0 && !msDefinition.isAllowsMultipleChildren())
			return false;
		if(definition instanceof EndpointDefinition) {
			EndpointDefinition edef = (EndpointDefinition) definition;
			// Since && binds tighter than ||, an endpoint qualifies when it shares at least one
			// direction with the multi-source: one allowing only inbound accepts an
			// inbound-capable endpoint but rejects one supporting only outbound.
			if(msDefinition.isAllowsInbound() && edef.isSupportsInbound() ||
				msDefinition.isAllowsOutbound() && edef.isSupportsOutbound())
				return true;
		}
		if(definition instanceof PatternDefinition && msDefinition.isAllowsMessageSource())
			return true;
		return false;
	}
	
	public void execute() {
		EntityEditPart<?> msPart = MessageFlowEditor.findEditPartInRegistry(viewer, multiSource);
		MultiSourceDecorator decorator = (MultiSourceDecorator) msPart.getEntityDecorator();

		if(definition instanceof EndpointDefinition) {
			EndpointDirection direction = EndpointDirection.INBOUND;
			// Outbound is chosen whenever the multi-source allows it, even if the endpoint
			// supports only inbound, since canExecute required just one shared direction.
			if(msDefinition.isAllowsOutbound())
				direction = EndpointDirection.OUTBOUND;
			created = MessageFlowFactory.createEndpointNode((EndpointDefinition) definition, direction);
		} else if(definition instanceof PatternDefinition) {
			created = MessageFlowFactory.createPatternNode((PatternDefinition) definition);
		}

		if(created != null)
			decorator.addNode(created);
		
		// The event is fired only for the composite-source type, and only after the node is added,
		// so listeners see the new child.
		if(multiSource.getType().equals("http://www.garletia.org/schema/mule/core/composite-source"))
			decorator.fireEvent("exchangePattern");

	}
	
	public void undo() {
		if(created != null) {
			// The edit part is looked up again rather than kept from execute, so undo uses
			// whatever part the viewer currently registers for the multi-source.
			EntityEditPart<?> msPart = MessageFlowEditor.findEditPartInRegistry(viewer, multiSource);
			MultiSourceDecorator decorator = (MultiSourceDecorator) msPart.getEntityDecorator();
			decorator.removeNode(created);
			
			if(multiSource.getType().equals("http://www.garletia.org/schema/mule/core/composite-source"))
				decorator.fireEvent("exchangePattern");

		}
	}

}
