/*
 * Lets the user clear a project's metadata caches after confirming in a dialog, either keeping or
 * dropping custom metadata types. setActivePart records the shell and workbench that run needs,
 * and run resolves the project from the active page's selection. On confirmation the main cache
 * and the message-processor custom cache are always reset. The types cache and the persisted
 * caches follow the dialog's clear-custom-metadata choice.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.IMetadataTypesCache;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.cache.persistence.MetadataCachePersistenceManager;

/**
 * This action is performed on demand from UI to reset the full metadata caches of a given project
 */
public class ResetProjectMetadataCatalog implements IObjectActionDelegate {

  private Shell shell;
  private IWorkbench workbench;

  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    this.shell = targetPart.getSite().getShell();
    this.workbench = targetPart.getSite().getWorkbenchWindow().getWorkbench();
  }

  public void run(IAction action) {
    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
    ISelection selection = window.getActivePage().getSelection();

    try {
      IMuleProject muleProject = CoreUtils.getMuleProjectForSelection((IStructuredSelection) selection);
      // With no project the action stops after an informational message, and nothing is reset.
      if (muleProject == null) {
        MessageDialog.openInformation(shell, "Mule Project not available",
                                      "The Mule Project is not available using the current selection. Select the root of the project and try again.");
        return;
      }
      ResetProjectMetadataCatalogDialog confirmDialog = new ResetProjectMetadataCatalogDialog(shell, muleProject);
      // Any result other than OK, such as cancel, leaves every cache as it was.
      boolean shouldClear = confirmDialog.open() == Window.OK;
      if (shouldClear) {
        MetadataCacheManager.getCacheFor(muleProject).reset();
        MetadataCacheManager.getMessageProcessorCustomMetadataCacheFor(muleProject).reset();
        // The in-memory types cache and the persisted copies get the same clearCustomMetadata
        // flag, so they agree on what survives.
        resetTypesCache(muleProject, confirmDialog.clearCustomMetadata());
        MetadataCachePersistenceManager.wipeCaches(muleProject, confirmDialog.clearCustomMetadata());
      }

    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem clearing the project metadata caches.", e);
      MessageDialog.openError(shell, "Clear metadata catalog", "There was a problem clearing the project metadata caches.");
    }
  }

  /**
   * When custom metadata is kept, every element key except the reserved custom-type key has its
   * types reset. For elements config-a and the custom key, only config-a is reset. Otherwise the
   * whole types cache is reset in one call.
   */
  private void resetTypesCache(IMuleProject muleProjectForSelection, boolean clearCustomMetadata) {
    IMetadataTypesCache typesCache = MetadataCacheManager.getTypesCacheFor(muleProjectForSelection);
    if (!clearCustomMetadata) {
      Collection<String> elements = typesCache.getElements();
      for (String key : elements) {
        if (!"#_custom_mule_metadata_type_#".equals(key)) {
          typesCache.resetTypes(key);
        }
      }
    } else {
      typesCache.reset();
    }
  }

  public void selectionChanged(IAction action, ISelection selection) {
  }
}
