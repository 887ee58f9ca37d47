/*
 * Clears a Mule project's cached metadata types from a command. The project comes from the current
 * package explorer selection and the shell from the active workbench window. A confirmation dialog
 * runs first. Only after it is confirmed does the handler clear and persist that project's types
 * manager. The dialog also supplies whether custom types are removed as well.
 */
package org.mule.tooling.ui.modules.core.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.ui.modules.core.metadata.action.ResetProjectMetadataCatalogDialog;
import org.mule.tooling.ui.utils.UiUtils;

public class ResetProjectMetadataCatalog extends AbstractHandler {


  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
    IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
    ResetProjectMetadataCatalogDialog confirmDialog = new ResetProjectMetadataCatalogDialog(window.getShell(), muleProject);
    // Only button index 0 counts as confirmation; any other return code leaves the catalog
    // untouched.
    boolean shouldClear = confirmDialog.open() == 0;
    if (shouldClear) {
      boolean deleteCustomTypes = confirmDialog.clearCustomMetadata();

      ITypesManager typesManager = muleProject.getProjectComponent(MetadataTypesManager.class).getTypesManager();
      typesManager.clearTypes(deleteCustomTypes);
      // Persisting after clearing writes the emptied catalog back so the reset outlasts the
      // session.
      typesManager.persist();
    }
    return null;
  }

}
