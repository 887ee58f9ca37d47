/*
 * Eclipse command handler that opens the metadata types management dialog for the Mule project
 * behind the current workbench selection. It reads the active window's selection, resolves it to a
 * project through CoreUtils, and either opens the dialog or tells the user why it cannot. A
 * CoreException while resolving the project is logged and shown in an error dialog rather than
 * rethrown, so those paths still end with an OK status.
 */
package org.mule.tooling.ui.modules.core.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.modules.core.metadata.management.MetadataManagementDialog;

public class OpenMetadataManagement extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The checked variant throws ExecutionException instead of returning null when no window
        // is active.
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        ISelection selection = window.getActivePage().getSelection();
        try {
            // The cast assumes a structured selection; a null result means no Mule project could
            // be found for it.
            IMuleProject muleProjectForSelection = CoreUtils.getMuleProjectForSelection((IStructuredSelection) selection);
            if (muleProjectForSelection != null) {
                MetadataManagementDialog metadataManagementDialog = new MetadataManagementDialog(window.getShell(), muleProjectForSelection);
                metadataManagementDialog.open();
            } else {
                MessageDialog.openInformation(window.getShell(), "Mule Project not available",
                        "The Mule Project is not available using the current selection. Select the root of the project and try again.");
            }
        } catch (CoreException e) {
            MuleCorePlugin.logError("Cannot open the Metadata Types Management dialog.", e);
            MessageDialog.openError(window.getShell(), "Problem opening the Metadata Types Manager",
                    "Cannot open the Metadata Types Management dialog, please check the exception in the Error Log and report this issue.");
        }
        return Status.OK_STATUS;
    }

}
