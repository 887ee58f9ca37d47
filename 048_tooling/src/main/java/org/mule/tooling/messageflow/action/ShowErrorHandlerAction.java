/*
 * Navigates from a nested container to the error handler named by its "ref" property. The action
 * is enabled only when that name is non-blank and the project's configurations cache finds a flow
 * with that name. Navigation itself is done by ShowFlowHandler.
 */
package org.mule.tooling.messageflow.action;

import java.util.Optional;

import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.handler.ShowFlowHandler;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.NestedContainer;

public class ShowErrorHandlerAction extends WorkbenchPartAction
{

	/**
	 * Container whose "ref" property is read again on every enablement check and every run.
	 */
	private NestedContainer nestedContainer;

	public ShowErrorHandlerAction(NestedContainer     selectedEditPart, 
	                              IWorkbenchPart      wPart) 
	{
	    super(wPart);
	    // The & marks the menu mnemonic, and the text after the tab is the F3 accelerator shown in
	    // the menu.
	    setText("&Go to referenced error handler\tF3");
	    nestedContainer = selectedEditPart;
	}
	
	@Override
	protected boolean calculateEnabled()
	{
		IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
		// A missing property and a null value both become "", which the isBlank test below
		// rejects.
		String referencedErrorHandler =
				Optional.ofNullable((IReadOnlyProperty) nestedContainer.getProperties().getProperty("ref"))
						.map(p -> (String) p.getValue()).orElse("");
			
		// Error handlers are looked up through the same flow-by-name search used for flows.
		if ((!referencedErrorHandler.isBlank())
		 && (muleProject.getConfigurationsCache().searchMuleFlowByName(referencedErrorHandler) != null))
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
		// Assumes the "ref" property exists, which calculateEnabled has already checked.
		IReadOnlyProperty refProperty = (IReadOnlyProperty)nestedContainer.getProperties().getProperty("ref");
		String errorHandlerName = (String) refProperty.getValue();
		ShowFlowHandler.goToFlowWithName(errorHandlerName);
	}

}
