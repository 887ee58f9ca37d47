/*
 * Eclipse command handler that triggers run-to-processor only while the Mule debugger service
 * reports an active debug session, and otherwise ignores the command.
 */
package org.mule.tooling.ui.contribution.debugger.view.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.actions.RunToProcessorCommand;

public class RuntoProcessorHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (MuleDebuggerService.getDefault().isDebugging()) {
			// Each invocation creates a fresh command object.
			new RunToProcessorCommand().execute();
		}
		return null;
	}

}
