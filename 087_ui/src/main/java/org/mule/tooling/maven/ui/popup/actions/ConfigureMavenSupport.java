/*
 * A context-menu action that opens the workbench preferences dialog on the page with id
 * "org.mule.tooling.maven.mavenpage". Its selection and active-part callbacks are empty, so it
 * never changes its own enablement or label.
 */
package org.mule.tooling.maven.ui.popup.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ConfigureMavenSupport extends MavenObjectActionDelegate
{

    public ConfigureMavenSupport()
    {

    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }

    @Override
    public void run(IAction action)
    {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, "org.mule.tooling.maven.mavenpage", null, null);
        // Without blocking, run returns as soon as the dialog is shown, instead of waiting for it
        // to close.
        dialog.setBlockOnOpen(false);
        dialog.open();
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
    }

}
