package org.mule.tooling.dfl.ui.wizard;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.mule.tooling.dfl.ui.utils.PluginUtils;
import org.mule.tooling.dfl.ui.utils.ResourcesHelper;

/**
 * Creates a ".dwl" file filled from the initial template and opens it in an editor.
 */
public class NewDFLWizard extends Wizard implements INewWizard {
  private NewDFLWizardPage page;
  private IStructuredSelection selection;

  /**
   * Constructor for NewDFLWizard.
   */
  public NewDFLWizard() {
    super();
    setNeedsProgressMonitor(true);
  }

  /**
   * Adding the page to the wizard.
   */

  public void addPages() {
    // The selection is the one stored by init(), which the workbench calls before the pages are
    // added.
    page = new NewDFLWizardPage(selection);
    addPage(page);
  }

  /**
   * This method is called when 'Finish' button is pressed in the wizard. It creates the file with the initial template and opens it in an editor.
   */
  public boolean performFinish() {
    String fileName = page.getFileName();
    // The extension is added only when it is missing: "mapping" becomes "mapping.dwl", "a.dwl"
    // stays as is. The check is case-sensitive, so "A.DWL" becomes "A.DWL.dwl".
    fileName = fileName.endsWith(".dwl") ? fileName : fileName + ".dwl";
    page.setFileName(fileName);
    // The page creates the file first, and its content is then replaced with the template.
    // KEEP_HISTORY keeps the replaced content in local history.
    final IFile currentFile = page.createNewFile();
    try {
      // Read the initial resource template
      String fileContent = ResourcesHelper.readFileContent("templates/initial-file.dfl");
      // getBytes() encodes with the platform default charset.
      currentFile.setContents(new ByteArrayInputStream(fileContent.getBytes()), IResource.KEEP_HISTORY, new NullProgressMonitor());
    } catch (CoreException e) {
      // When the template cannot be written, the error is only logged and the editor still opens
      // on the file.
      PluginUtils.logError("Error creating file", e);
    }
    return openEditorForFile(currentFile);
  }

  /**
   * We will accept the selection in the workbench to see if we can initialize from it.
   * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.selection = selection;
  }

  private boolean openEditorForFile(IFile file) {
    try {
      IWorkbench workbench = PlatformUI.getWorkbench();
      IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
      IDE.openEditor(page, file, true);
      BasicNewResourceWizard.selectAndReveal(file, workbench.getActiveWorkbenchWindow());
    } catch (PartInitException e) {
      PluginUtils.logError("Error opening file", e);
    }
    // This always returns true, so the wizard closes even when the editor fails to open.
    return true;
  }
}
