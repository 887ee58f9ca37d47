/*
 * Clears a project's DataSense metadata caches from a context-menu action after the user confirms.
 * The workbench calls setActivePart first, which captures the shell and workbench that run needs
 * later. run resolves the Mule project from the active page's current selection, not from
 * selectionChanged. It then asks for confirmation, resets the metadata cache and the types cache,
 * and persists the emptied caches.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.cache.persistence.MetadataCachePersistenceManager;

public class ResetWholeDataSenseCaches implements IObjectActionDelegate {

    private Shell shell;
    private IWorkbench workbench;

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
       // Both fields stay null until this is called, so run depends on the workbench calling
       // setActivePart before it.
       shell =  targetPart.getSite().getShell();
       workbench = targetPart.getSite().getWorkbenchWindow().getWorkbench();
    }

    @Override
    public void run(IAction action) {
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        // The selection is read from the page at run time, and it must be an IStructuredSelection
        // for the cast below.
        ISelection selection = window.getActivePage().getSelection();

        try {
            final IMuleProject muleProjectForSelection = CoreUtils.getMuleProjectForSelection((IStructuredSelection) selection);
            boolean shouldClear = MessageDialog.openQuestion(shell, "DataSense Caches", "Do you really want to clear the DataSense/metadata caches for project '"+muleProjectForSelection.getName()+"'?");
            if (shouldClear) {
                MetadataCacheManager.getCacheFor(muleProjectForSelection).reset();
                MetadataCacheManager.getTypesCacheFor(muleProjectForSelection).reset();
                // The caches are persisted only after both resets, so what is saved is the reset
                // state.
                MetadataCachePersistenceManager.saveAllCaches(muleProjectForSelection);
            }
        } catch (CoreException e) {
            // A CoreException from any step in the try block is logged and reported in a dialog.
            // If it comes from saveAllCaches, both caches have already been reset in memory.
            MuleCorePlugin.logError("There was a problem clearing the project metadata caches.",e);
            MessageDialog.openError(shell, "Wipe DataSense Caches", "There was a problem clearing the project metadata caches.");
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {              
    }

}
