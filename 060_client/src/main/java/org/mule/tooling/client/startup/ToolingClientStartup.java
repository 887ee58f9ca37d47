/*
 * At workbench early startup, this schedules a hidden system job that asks the ToolingManager
 * singleton for its tooling instance, so the instance is prepared in the background and failures
 * are only logged. Nothing is scheduled when the "studio.test" system property is true or when
 * MuleCorePlugin reports that tests are running.
 */
package org.mule.tooling.client.startup;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;
import org.mule.tooling.core.MuleCorePlugin;

/**
 * Initialize Tooling Instance  
 */
public class ToolingClientStartup implements IStartup {

	@Override
	public void earlyStartup() {
		if (Boolean.getBoolean("studio.test")) {
			return;
		}
		Job startupJob = new Job("Initializing mule instance for tooling") {
            @Override protected IStatus run(IProgressMonitor monitor) {
                // retrieveIfActive is empty when no EventBus is in the Studio context, and then
                // the job does nothing.
                ToolingManager.retrieveIfActive().ifPresent(t -> {
                    try {
                        t.getToolingInstance();
                    } catch (ToolingNotAvailableException e) {
                        MuleCorePlugin.logError(e.getMessage(), e);
                    }
                });
                // The job always reports OK, even when preparing the instance failed.
                return Status.OK_STATUS;
            }
        };
        startupJob.setUser(false);
        startupJob.setSystem(true);
        if (!MuleCorePlugin.runningTests()) {
	        startupJob.schedule();
        }
	}

}
