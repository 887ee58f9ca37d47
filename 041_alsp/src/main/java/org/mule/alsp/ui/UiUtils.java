/*
 * Opens a workspace file in its editor on the active workbench page and activates that editor,
 * then selects and reveals the file in the active window. This needs an active workbench window,
 * so it must be called from the UI thread.
 */
package org.mule.alsp.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class UiUtils {

	public static void openEditorForFile(IFile file) throws PartInitException {
      IWorkbench workbench = PlatformUI.getWorkbench();
      IWorkbenchPage activePage = workbench.getActiveWorkbenchWindow().getActivePage();

      IDE.openEditor(activePage, file, true);

      BasicNewResourceWizard.selectAndReveal(file, workbench.getActiveWorkbenchWindow());
	}
}
