/*
 * Jumps from a message flow node to the flow named by its "name" property. The action is enabled
 * only when that name is non-blank and the design context's project cache knows a flow by that
 * name. Navigation is handed to the shared go-to-implementation manager.
 */
package org.mule.tooling.messageflow.action;

import java.util.Optional;

import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeAction;
import org.mule.tooling.messageflow.util.GoToImplementationHandlerManager;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class ShowFlowAction extends MessageFlowNodeAction
{
	public ShowFlowAction(IMuleProject project, MessageFlowNode node, IWorkbenchPart part)
	{
	    super(project, node, part);
	    setText("&Go to referenced flow\tF3");
	}
	
	@Override
	protected boolean calculateEnabled()
	{
		IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
		// A missing "name" property or a null value becomes "", which disables the action.
		String referencedFlow =
				Optional.ofNullable((IReadOnlyProperty) getNode().getProperties().getProperty("name"))
						.map(p -> (String) p.getValue()).orElse("");
			
		// The lookup uses the design context's current project, not the project passed to the
		// constructor.
		if ((!referencedFlow.isBlank())
		 && (muleProject.getConfigurationsCache().searchMuleFlowByName(referencedFlow) != null))
		{	
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void run()
	{
		// The whole node is passed, so the manager decides how to reach its implementation.
		GoToImplementationHandlerManager gotoManager = GoToImplementationHandlerManager.INSTANCE;
		gotoManager.execute(getNode());
	}

}
