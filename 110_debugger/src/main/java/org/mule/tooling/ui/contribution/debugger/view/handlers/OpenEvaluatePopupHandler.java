/*
 * Eclipse command handler that opens the script evaluation popup only while the Mule debugger
 * service reports an active debug session, and otherwise does nothing.
 */
package org.mule.tooling.ui.contribution.debugger.view.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.ScriptEvaluatePopupDialog;

public class OpenEvaluatePopupHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (MuleDebuggerService.getDefault().isDebugging()) {
			// The dialog comes from a static accessor rather than being constructed here.
			ScriptEvaluatePopupDialog scriptEvaluatePopupDialog = ScriptEvaluatePopupDialog.getInstance();
			scriptEvaluatePopupDialog.open();
		}
		// Null is returned in both branches, since the command produces no result.
		return null;
	}

}
