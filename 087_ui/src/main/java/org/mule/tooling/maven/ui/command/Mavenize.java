/*
 * Turns the Mule project selected in the Package Explorer into a Maven project once the user
 * confirms, then finishes the setup in the background. The mavenize action runs synchronously on
 * the calling thread, with no progress reporting. Only when it returns true is a job scheduled.
 * That job runs a pipeline that populates the repository, enables Maven support and updates the
 * classpath, in that order.
 */
package org.mule.tooling.maven.ui.command;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.ui.actions.EnableMavenSupport;
import org.mule.tooling.maven.ui.actions.MavenizeProjectAction;
import org.mule.tooling.maven.ui.actions.PopulateRepoAction;
import org.mule.tooling.maven.ui.actions.ProjectLifecycleActionPipeline;
import org.mule.tooling.maven.ui.actions.UpdateProjectClasspath;
import org.mule.tooling.ui.utils.UiUtils;

public class Mavenize extends MavenAbstractHandler {

    private static final String MESSAGE = "By mavenizing the project, a default pom.xml file will be created and a best effort will be made to detect and add your project's dependencies to it. As a result, Maven support will be enabled. You may disable Maven support later, but the project's classpath will not return to its present state. Are you sure you want to proceed?";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
        if (muleProject != null) {
            // Nothing happens when no project is selected or the user declines the confirmation
            // built from MESSAGE.
            if (promptToUser(MESSAGE)) {
                boolean mavenizeReturn = MavenizeProjectAction.get().checkedExecute(muleProject, new NullProgressMonitor());
                // A false result from the mavenize action means the follow-up job is never
                // scheduled.
                if (mavenizeReturn) {
                    schedulePostMavenizeJob(muleProject);
                }
            }
        }
        return null;
    }


    private void schedulePostMavenizeJob(final IMuleProject muleProject) {
        Job job = new Job("Updating Maven project " + muleProject.getName()) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                ProjectLifecycleActionPipeline.create("Updating Maven project " + muleProject.getName(), PopulateRepoAction.get(false), EnableMavenSupport.get(), UpdateProjectClasspath.get()).execute(muleProject, monitor);

                // The job reports OK whatever the pipeline did, because no result from execute is
                // read.
                return Status.OK_STATUS;
            }

        };
        job.schedule();
    }
}
