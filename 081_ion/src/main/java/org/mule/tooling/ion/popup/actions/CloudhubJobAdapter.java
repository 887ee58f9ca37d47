/*
 * Runs doDone synchronously on the UI thread when a job finishes, so subclasses may update widgets
 * from it.
 */
package org.mule.tooling.ion.popup.actions;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class CloudhubJobAdapter extends JobChangeAdapter{
	private Shell shell;

	public CloudhubJobAdapter(Shell shell) {
		this.shell = shell;
	}

	public void done(final IJobChangeEvent event) {
		super.done(event);
		// A disposed shell skips doDone entirely.
		if (!shell.isDisposed()) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					doDone(event);
				}
			});
		}
	}

	public abstract void doDone(IJobChangeEvent event);

}
