/*
 * Handles the next-step command from a keyboard shortcut. Only while a debug session is active
 * does it track an analytics event marked as coming from the shortcut and ask the debugger client
 * to step the message currently being debugged, identified by the service's current message info
 * id. In every case it returns null.
 */
package org.mule.tooling.ui.contribution.debugger.view.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;

public class NextStepHandler extends AbstractHandler {


    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        if (MuleDebuggerService.getDefault().isDebugging()) {

            AnalyticsRecordsFactory
                    .withCurrentMuleProject(DebugEvents.NEXT_STEP)
                    .addMetadata("from", "shortcut")
                    .track();

            final MuleDebuggerService service = MuleDebuggerService.getDefault();
            service.getDebuggerClient().nextStep(service.getCurrentMuleMessageInfoId());
        }
        return null;
    }

}
