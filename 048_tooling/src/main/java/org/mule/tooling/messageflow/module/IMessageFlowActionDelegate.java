/*
 * Contract for contributing actions to a flow node: given the project, the node and the workbench
 * part, it returns actions and may throw CoreException.
 */
package org.mule.tooling.messageflow.module;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public interface IMessageFlowActionDelegate
{
	public List<MessageFlowNodeAction> createActions(IMuleProject project, MessageFlowNode node, IWorkbenchPart workbenchPart) throws CoreException;
}
