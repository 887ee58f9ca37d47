/*
 * Shared helpers for the OData handlers: they take the input file from a selection, get the active
 * workbench shell for dialogs, and prompt to save a project's dirty editors before generation.
 */
package org.mule.tooling.apikit.odata4.handler;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.utils.SaveModifiedResourcesDialog;
import org.mule.tooling.ui.utils.UiUtils;

public class Utils {

  private Utils() {}

  /**
   * Empty, or first element not an `IFile`, gives `Optional.empty()`; any later selected elements
   * are ignored.
   */
  public static Optional<IFile> getFileFromSelection(IStructuredSelection selection) {
    if (selection.isEmpty())
      return Optional.empty();

    Object firstElement = selection.getFirstElement();
    if (!(firstElement instanceof IFile))
      return Optional.empty();
    IFile file = (IFile) firstElement;
    return Optional.of(file);
  }

  public static Shell getShell() {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
  }

  /**
   * Returns true without prompting when nothing is dirty; otherwise it returns whatever the save
   * dialog reports.
   */
  public static boolean saveModifiedResources(IProject project) {
    List<IEditorPart> dirtyEditors = UiUtils.getDirtyEditors(project);
    if (dirtyEditors.isEmpty())
      return true;
    Shell shell = getShell();
    SaveModifiedResourcesDialog dialog = new SaveModifiedResourcesDialog(shell);
    return dialog.open(shell, dirtyEditors);
  }

}
