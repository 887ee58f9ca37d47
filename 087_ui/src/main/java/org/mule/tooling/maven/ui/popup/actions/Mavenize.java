/*
 * A context-menu action that converts a project that is not Maven based into a Maven project. It
 * is enabled only while global Maven support is on and the selected project is not yet Maven
 * based. After the user confirms, it creates the pom and then, in order, populates the repository,
 * enables support and updates the classpath.
 */
package org.mule.tooling.maven.ui.popup.actions;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.actions.EnableMavenSupport;
import org.mule.tooling.maven.ui.actions.MavenizeProjectAction;
import org.mule.tooling.maven.ui.actions.PopulateRepoAction;
import org.mule.tooling.maven.ui.actions.UpdateProjectClasspath;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.ui.utils.UiUtils;

public class Mavenize extends MavenObjectActionDelegate
{

    public Mavenize()
    {

    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }

    public void run(IAction action)
    {
        IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
        // With no selected Mule project, nothing happens and no prompt is shown.
        if(muleProject != null)
        {
            String message = "By mavenizing the project, a default pom.xml file will be created and a best effort will be made to detect and add your project's dependencies to it. As a result, Maven support will be enabled. You may disable Maven support later, but the project's classpath will not return to its present state. Are you sure you want to proceed?";
            if(promptToUser(message)){
                doMavenize(muleProject);
            }
        }
    }

    private void doMavenize(IMuleProject muleProject)
    {
        // checkedExecute reports whether the pom was created. On false, the later steps are
        // skipped and support stays off.
        boolean mavenizeReturn = MavenizeProjectAction.get().checkedExecute(muleProject, new NullProgressMonitor());
        if(mavenizeReturn)
        {
            // The repository is populated before support is enabled and the classpath updated, so
            // those steps run against an already populated repository.
            PopulateRepoAction.get(false).execute(muleProject, new NullProgressMonitor());
            EnableMavenSupport.get().execute(muleProject, new NullProgressMonitor());
            UpdateProjectClasspath.get().execute(muleProject, new NullProgressMonitor());
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        if (MavenUIPlugin.getDefault().getPreferences().isGlobalMavenSupportEnabled())
        {
            IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
            // When no Mule project is selected, enablement keeps whatever value it had from the
            // previous selection.
            if (muleProject != null)
            {
                // Once a project is Maven based, the action is disabled, so mavenizing is offered
                // only once per project.
                action.setEnabled(!MavenUtils.isMavenBased(muleProject));
            }
        }
        else
        {
            action.setEnabled(false);
        }
    }



}
