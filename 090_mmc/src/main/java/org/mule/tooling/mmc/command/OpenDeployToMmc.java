/*
 * Command handler that opens the MMC export wizard on the current workbench selection, or shows an
 * error dialog when the selection is not a structured one.
 */
package org.mule.tooling.mmc.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.mule.tooling.mmc.wizards.MMCExportWizard;

public class OpenDeployToMmc extends AbstractHandler
{

    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // The checked variant throws ExecutionException when there is no active workbench window,
        // so the code below uses window without a null test.
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        ISelection selection = window.getActivePage().getSelection();
        MMCExportWizard mmcWizard = new MMCExportWizard();
        // An empty structured selection also passes this test and is handed to the wizard as it
        // is.
        if (selection instanceof IStructuredSelection)
        {
            mmcWizard.init(PlatformUI.getWorkbench(), (IStructuredSelection) selection);
            WizardDialog mmcExportDialog = new WizardDialog(window.getShell(), mmcWizard);
            mmcExportDialog.create();
            mmcExportDialog.open();
        }
        else
        {
            MessageDialog.openError(window.getShell(), "Change selection",
                "Cannot resolve selection to call the export to MMC dialog. Please select a project.");

        }

        // Handlers return an execution result; this command has none to report.
        return null;
    }

}
