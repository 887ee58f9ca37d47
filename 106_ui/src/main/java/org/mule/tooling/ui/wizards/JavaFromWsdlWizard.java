/*
 * Generates JAX-WS Java source for a WSDL file chosen in the workbench. init resolves the Mule
 * project and the selected file, addPages hands both to a JavaFromWsdlPage, and finish is
 * delegated to that page. init must run before addPages, because the page captures whatever values
 * the fields hold at that moment.
 */
package org.mule.tooling.ui.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;

/**
 * Wizard that generates JAX-WS Java source from the selected WSDL file
 * into a Mule project.
 *
 */
public class JavaFromWsdlWizard extends Wizard implements INewWizard {

    protected IMuleProject muleProject;
    protected IFile wsdlFile;
    protected JavaFromWsdlPage page;

    @Override
    public void addPages() {
        setWindowTitle("Generate JAX-WS Stubs");
        super.addPages();

        // wsdlFile is still null here if the first selected element was not a file.
        page = new JavaFromWsdlPage(muleProject, wsdlFile);
        addPage(page);
    }

    public boolean performFinish() {
        // The page does the generation and decides whether the wizard closes.
        return page.performFinish();
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        try {
            muleProject = CoreUtils.getMuleProjectForSelection(selection);
            // Only the first selected element is considered; any others are ignored.
            Object selected = selection.getFirstElement();
            if (selected instanceof IFile)
                wsdlFile = (IFile) selected;
        } catch (CoreException e) {
            // After this error both fields keep their previous values, which are null on a fresh
            // wizard.
            ErrorDialog.openError(getShell(), "Error", "Unable to resolve selection.", e.getStatus());
        }
    }
}
