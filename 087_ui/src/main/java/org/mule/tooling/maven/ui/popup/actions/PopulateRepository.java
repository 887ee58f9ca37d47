/*
 * A troubleshooting action that populates the local Maven repository for the selected project in a
 * background workspace job. It is enabled only when global Maven support is on, the project is
 * Maven based and the project's own support flag is set. The work runs asynchronously, so the menu
 * call returns as soon as the job is scheduled.
 */
package org.mule.tooling.maven.ui.popup.actions;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.actions.PopulateRepoAction;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.ui.utils.UiUtils;

public class PopulateRepository extends MavenObjectActionDelegate
{

    public PopulateRepository()
    {

    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }

    public void run(IAction action)
    {
        IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
        // The confirmation is shown before the project is checked, so the user is asked even with
        // no project selected. Declining, or having no project, both skip the job.
        boolean userWantsToPopulate = promptToUser("Manually populating the M2 repository is for troubleshooting purposes only. Are you sure you want to proceed?");
        if(muleProject != null && userWantsToPopulate)
        {
            doPopulateRepository(muleProject);
        }
    }

    private void doPopulateRepository(final IMuleProject muleProject)
    {
        // The WorkspaceJob runs outside the UI thread, and the workspace defers resource-change
        // notifications until the job finishes.
        WorkspaceJob updateJob = new WorkspaceJob("Populating local Maven repository") {

		    @Override
		    public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		    	// The job's monitor is passed through, so the repository population reports
		    	// progress through the job rather than a discarded monitor.
		    	PopulateRepoAction.get(true).execute(muleProject, monitor);
		    	// The job reports OK once execute returns normally.
		    	return Status.OK_STATUS;
		    }

		};
		// A non-user job is treated as a background system job, so no progress dialog pops up.
		updateJob.setUser(false);
		updateJob.setPriority(50);

		updateJob.schedule();
    }

    private boolean isMavenSupportEnabledFor(IMuleProject muleProject)
    {
        final MavenMuleProjectDecorator projectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
        return projectDecorator.isMavenSupportEnabled();
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        if(MavenUIPlugin.getDefault().getPreferences().isGlobalMavenSupportEnabled())
        {
            IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
            if(muleProject != null && MavenUtils.isMavenBased(muleProject))
            {
                // Inside a Maven-based project, enablement follows the project's own support flag.
                action.setEnabled(isMavenSupportEnabledFor(muleProject));
            }
            else
            {
                action.setEnabled(false);
            }
        }
        else
        {
            action.setEnabled(false);
        }
    }



}
