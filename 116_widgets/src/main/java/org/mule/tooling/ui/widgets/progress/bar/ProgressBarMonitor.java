/*
 * Progress monitor that drives a single SWT ProgressBar from background work. beginTask makes the
 * bar visible and counts the task. The first task sets the bar's maximum, and later overlapping
 * tasks extend it. A listener registered through addJob lowers the count when its job ends and,
 * once none remain, fills the bar and hides it. Widget access is marshalled to the display thread:
 * beginTask, worked and job completion use syncExec, while done uses asyncExec.
 */
package org.mule.tooling.ui.widgets.progress.bar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

public final class ProgressBarMonitor extends NullProgressMonitor {

    /**
     * Incremented in beginTask and decremented only by the addJob listener. Both changes happen on
     * the display thread, so they do not race each other.
     */
    private long runningTasks = 0;
    private ProgressBar progressBar;

    public ProgressBarMonitor(final ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void beginTask(final String name, final int totalWork) {
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                if (!progressBar.isDisposed()) {
                    progressBar.setVisible(true);
                    // For example, a first task of 100 sets the maximum to 100. A second task of
                    // 50 begun before the first job ends raises the maximum to 150 without
                    // resetting the selection.
                    if (runningTasks <= 0) {
                        progressBar.setSelection(0);
                        progressBar.setMaximum(totalWork);
                    } else {
                        progressBar.setMaximum(progressBar.getMaximum() + totalWork);
                    }

                    runningTasks++;
                    progressBar.setToolTipText(name);
                }
            }
        });
    }

    @Override
    public void worked(final int work) {
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                if (!progressBar.isDisposed()) {
                    progressBar.setSelection(progressBar.getSelection() + work);
                }
            }
        });
    }

    /**
     * Intended to be called for each job that calls beginTask on this monitor, so that the count
     * can fall back to zero. Returns this monitor so it can be passed straight to the job.
     */
    public IProgressMonitor addJob(final Job job) {
        if (job != null) {
            job.addJobChangeListener(new JobChangeAdapter() {

                @Override
                public void done(IJobChangeEvent event) {
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            // The count is lowered even when the bar is already disposed.
                            runningTasks--;

                            if (runningTasks > 0) {
                                progressBar.setToolTipText("Currently running: " + runningTasks);
                            } else {
                                if (!progressBar.isDisposed()) {
                                    // The added amount is the remaining gap, so the selection ends
                                    // exactly at the maximum.
                                    progressBar.setSelection(progressBar.getSelection()
                                                             + (progressBar.getMaximum() - progressBar.getSelection()));
                                    progressBar.setToolTipText("No background progress running.");
                                    progressBar.setVisible(false);
                                }
                            }
                        }
                    });
                    // The listener removes itself, so each job lowers the count only once.
                    event.getJob().removeJobChangeListener(this);
                }
            });
        }
        return this;
    }

    @Override
    public void done() {
        // Runs asynchronously, so callers on worker threads are not blocked. It hides the bar but
        // leaves the task count unchanged.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {

                if (!progressBar.isDisposed()) {
                    progressBar.setVisible(false);
                }
            }
        });
    }
}
