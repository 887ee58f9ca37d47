/*
 * Wraps the selected message-flow entity in a new container of the kind described by a
 * NodeDefinition, which also supplies the action's label, id and icon. The command is built by
 * having the definition accept a WrapEntityInNewContainerVisitor and then asking that visitor for
 * the command it produced. Both the enablement check and run rebuild the command this way.
 */
package org.mule.tooling.messageflow.action;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IEditorPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.command.WrapEntityInNewContainerVisitor;
import org.mule.tooling.messageflow.module.MessageFlowNodeAction;
import org.mule.tooling.model.module.NodeDefinition;

public class WrapEntityInNewContainerAction extends MessageFlowNodeAction {

	private NodeDefinition wrapperEntityDefinition;

	private WrapEntityInNewContainerVisitor visitor;

	public WrapEntityInNewContainerAction(IMuleProject muleProject,
			IEditorPart editorPart, NodeDefinition description) {
		super(muleProject, null, editorPart);
		// The definition must be stored first because the next three lines read it back, so a null
		// description fails here with a NullPointerException.
		setWrapperEntityDefinition(description);
		setText(getWrapperEntityDefinition().getName());
		setId(getWrapperEntityDefinition().getId());
		setImageDescriptor(getWrapperEntityDefinition().getIcon());
		setVisitor(new WrapEntityInNewContainerVisitor());
	}

	protected boolean calculateEnabled() {
		Command cmd = this.createWrapEntitiesInNewContainerCommand();

		// A null command means the visitor found nothing it could wrap, so the action is disabled
		// instead of failing.
		if (cmd == null)
			return false;

		return cmd.canExecute();
	}

	protected Command createWrapEntitiesInNewContainerCommand() {
		// One visitor instance is reused for every call, so the returned command is whatever the
		// latest visit generated.
		getWrapperEntityDefinition().accept(getVisitor());
		return getVisitor().retrieveGeneratedCommand();
	}

	public void run() {
		// This builds a new command instead of reusing the one checked by calculateEnabled.
		execute(createWrapEntitiesInNewContainerCommand());
	}

	public void setVisitor(WrapEntityInNewContainerVisitor visitor) {
		this.visitor = visitor;
	}

	public WrapEntityInNewContainerVisitor getVisitor() {
		return this.visitor;
	}

	public void setWrapperEntityDefinition(NodeDefinition wrapperEntityDefinition) {
		this.wrapperEntityDefinition = wrapperEntityDefinition;
	}

	public NodeDefinition getWrapperEntityDefinition() {
		return wrapperEntityDefinition;
	}

}
