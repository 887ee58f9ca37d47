/*
 * Asks the agent service to stop the runtime. A true reply maps to DONE, and a false reply or any
 * RuntimeException maps to RETRY.
 */
package org.mule.tooling.runtime.launch.termination;

import org.mule.tooling.runtime.service.MuleAgentServices;

public class StudioManagementServiceTerminationCommand extends BaseTerminationCommand {

    private final MuleAgentServices muleAgentServices;

    public StudioManagementServiceTerminationCommand(MuleAgentServices muleAgentServices) {
        this.muleAgentServices = muleAgentServices;
    }

    @Override
    protected TerminationStatus doExecute() {
        try {
            // stopRuntime also returns true when the request cannot be processed, so an
            // unreachable agent yields DONE.
            boolean result = muleAgentServices.stopRuntime();
            if (!result) {
                return TerminationStatus.RETRY;
            }
        } catch (RuntimeException e) {
            return TerminationStatus.RETRY;
        }
        return TerminationStatus.DONE;
    }

    @Override
    public String toString() {
        return "StudioManagementServiceTerminationCommand";
    }
}
