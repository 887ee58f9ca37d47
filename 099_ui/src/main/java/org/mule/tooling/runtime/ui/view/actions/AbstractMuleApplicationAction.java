/*
 * Base for actions tied to one Mule project: running the action hands the subclass's doRun work to
 * a background Eclipse job so the UI thread is not blocked.
 */
package org.mule.tooling.runtime.ui.view.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.mule.tooling.core.model.IMuleProject;

public abstract class AbstractMuleApplicationAction extends Action {

    private IMuleProject muleProject;

    public AbstractMuleApplicationAction(String text, IMuleProject muleProject) {
        this(text, muleProject, Action.AS_UNSPECIFIED);
    }

    public AbstractMuleApplicationAction(String text, IMuleProject muleProject, int type) {
        super(text, type);
        this.muleProject = muleProject;
    }

    public IMuleProject getMuleProject() {
        return muleProject;
    }

    @Override
    public void run() {
        // The job finishes with OK status whatever doRun returns.
        Job job = new Job("Running action") {

            @Override
            public IStatus run(IProgressMonitor monitor) {
                doRun();
                return Status.OK_STATUS;
            }
        };

        // A system job is kept out of the progress view, and SHORT priority schedules it ahead of
        // longer-running jobs.
        job.setSystem(true);
        job.setPriority(Job.SHORT);
        job.schedule();

    }

    /**
     * Runs on the job's worker thread, so any widget access from here must go through the SWT
     * Display.
     */
    protected abstract boolean doRun();
    
}
