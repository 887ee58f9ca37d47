/*
 * A context-menu action that refreshes the selected project's classpath from Maven. Its enablement
 * follows the same checks as populating the repository: the global preference, a Maven-based
 * project and the project's own support flag. At run time, it also asks the execution rules before
 * doing any work.
 */
package org.mule.tooling.maven.ui.popup.actions;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.MavenPluginExecutionRules;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.actions.UpdateProjectClasspath;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.ui.utils.UiUtils;

public class UpdateDependencies extends MavenObjectActionDelegate
{

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }

    @Override
    public void run(IAction action)
    {
        IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
        // Even when the menu item is enabled, run does nothing unless the execution rules allow
        // the studio goal for this project.
        if(MavenPluginExecutionRules.INSTANCE.shouldRunStudioGoalOn(muleProject))
        {
            // The update gets a NullProgressMonitor, so it reports no progress anywhere.
            UpdateProjectClasspath.get().execute(muleProject, new NullProgressMonitor());
        }

    }


    private boolean isMavenSupportEnabledFor(IMuleProject muleProject)
    {
        final MavenMuleProjectDecorator projectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
        return projectDecorator.isMavenSupportEnabled();
    }

    public void selectionChanged(IAction action, ISelection selection)
    {

        // When the global preference is off, the action is disabled whatever is selected.
        if(MavenUIPlugin.getDefault().getPreferences().isGlobalMavenSupportEnabled())
        {
            IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();

            if(muleProject != null && MavenUtils.isMavenBased(muleProject))
            {
                // For a Maven-based project, enablement tracks its own support flag, so an update
                // is offered only where support is on.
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
