/*
 * Base class for workbench-part actions tied to one project and one flow node. It stores both at
 * construction, and subclasses read them through the protected fields or the getters.
 */
package org.mule.tooling.messageflow.module;

import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public abstract class MessageFlowNodeAction extends WorkbenchPartAction{

	protected IMuleProject muleProject;
	protected MessageFlowNode node;


	public MessageFlowNodeAction(IMuleProject project,MessageFlowNode node,IWorkbenchPart part) {
		super(part);
		this.muleProject = project;
		this.node = node;
	}

	public IMuleProject getMuleProject() {
		return muleProject;
	}
	
	public MessageFlowNode getNode() {
		return node;
	};
	
}
