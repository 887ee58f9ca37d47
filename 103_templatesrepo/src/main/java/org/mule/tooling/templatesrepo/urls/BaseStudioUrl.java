/*
 * Common base for studio URL actions. It treats every URL as valid unless a subclass overrides
 * that check, and it gives subclasses a blocking way to close the repository view on the UI
 * thread. Cancellation checks are delegated to a shared ProgressMonitorUtils instance.
 */
package org.mule.tooling.templatesrepo.urls;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;
import org.mule.tooling.templatesrepo.Activator;
import org.mule.tooling.templatesrepo.TemplatesRepository;
import org.mule.tooling.templatesrepo.utils.ProgressMonitorUtils;

public abstract class BaseStudioUrl implements StudioUrl {

	@Override
	public boolean isValidStudioUrl() {
		return true;
	}

	/**
	 * Schedules a UIJob and then joins it, so the caller blocks until the UI thread has closed the
	 * view. An interruption while waiting is only logged as a warning and is not rethrown.
	 */
	protected void closeRepositoryView() {
		try {
			UIJob closeViewJob = new UIJob("Close Templates Repository View Job") {
				
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					try {
						// Checks cancellation before beginTask. If it throws, the finally block
						// still calls done on the monitor.
						validateCancel(monitor);
						monitor.beginTask("Closing Templates Repository", 1);
						TemplatesRepository.getInstance().close();
						monitor.worked(1);
					} finally {
						monitor.done();
					}					
					return Status.OK_STATUS;
				}
			};
			
			closeViewJob.schedule();
			closeViewJob.join();
		} catch (InterruptedException e) {
			Activator.logWarning(e.getMessage(), e);
		}
	}

	protected void validateCancel(IProgressMonitor monitor) {
		ProgressMonitorUtils.getInstance().validateCancel(monitor);
	}
	
}
