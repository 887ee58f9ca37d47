/*
 * A single menu action that turns per-project Maven support on or off for the project selected in
 * the package explorer. selectionChanged derives the action's enablement and its "Enable Support"
 * or "Disable Support" label from three checks: the global Maven preference, whether the project
 * is Maven based, and the project's own support flag. run reads the same flag again, so it
 * performs whichever operation the label offered.
 */
package org.mule.tooling.maven.ui.popup.actions;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.actions.DisableMavenSupport;
import org.mule.tooling.maven.ui.actions.EnableMavenSupport;
import org.mule.tooling.maven.ui.actions.UpdateProjectClasspath;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.ui.utils.UiUtils;

public class EnableDisableMavenSupport extends MavenObjectActionDelegate
{

    public void run(IAction action)
    {
        IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();

        MavenMuleProjectDecorator projectDecorator = MavenMuleProjectDecorator.decorate(muleProject);

        // The flag is re-read here rather than trusting the label, so run acts on the project's
        // current state.
        if(!projectDecorator.isMavenSupportEnabled())
        {
            // if the support is not enabled, run the enable goal on the project
            EnableMavenSupport.get().execute(muleProject, new NullProgressMonitor());
            // The classpath update runs after enabling, so it sees the project with support
            // already turned on. Disabling does no classpath update.
            UpdateProjectClasspath.get().execute(muleProject, new NullProgressMonitor());
        }
        else
        {
            new DisableMavenSupport().execute(muleProject, new NullProgressMonitor());
        }

    }

    private boolean isMavenSupportEnabledFor(IMuleProject muleProject)
    {
        final MavenMuleProjectDecorator projectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
        return projectDecorator.isMavenSupportEnabled();
    }

    public void selectionChanged(IAction action, ISelection selection)
    {

        // When the global preference is off, the action is disabled whatever project is selected.
        if(MavenUIPlugin.getDefault().getPreferences().isGlobalMavenSupportEnabled())
        {
            IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();

            // With no selected Mule project, or one that is not Maven based, the action is
            // disabled and its label is left as it was.
            if(muleProject != null && isMavenProject(muleProject))
            {
                action.setEnabled(true);
                // The label names the opposite of the current state, matching the branch run will
                // take.
                if(!isMavenSupportEnabledFor(muleProject))
                {
                    action.setText("Enable Support");
                }
                else
                {
                    action.setText("Disable Support");
                }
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

    private boolean isMavenProject(IMuleProject muleProject)
    {
        return MavenUtils.isMavenBased(muleProject);
    }


    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }

}
