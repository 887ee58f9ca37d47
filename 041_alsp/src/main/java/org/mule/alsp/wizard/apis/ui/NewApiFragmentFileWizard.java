/*
 * One-page wizard that creates a RAML API fragment file. The constructor builds a template-based
 * file creator and fetches the location provider. Then init stores the workbench selection, and
 * addPages passes both to the page. On Finish the page creates the file and supplies the fragment
 * values, the creator writes them into the file, and the file is opened in an editor.
 */
package org.mule.alsp.wizard.apis.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.alsp.ALSPlugin;
import org.mule.alsp.extensions.newapilocation.INewAPIFileLocationProvider;
import org.mule.alsp.extensions.newapilocation.NewAPIFileLocationProviderManager;
import org.mule.alsp.ui.APIEditorImages;
import org.mule.alsp.ui.UiUtils;
import org.mule.alsp.wizard.apis.core.filecreator.APIFileCreator;
import org.mule.alsp.wizard.apis.core.filecreator.TemplateBasedAPIFileCreator;
import org.mule.alsp.wizard.apis.core.model.APIFragment;
import org.mule.alsp.wizard.apis.core.template.APITemplateFactory;
import org.mule.alsp.wizard.apis.core.template.InMemoryAPITemplateFactory;

public class NewApiFragmentFileWizard extends Wizard implements INewWizard {

    private APIFileCreator apiFileCreator;
    private NewApiFragmentFileWizardPage page;
    private IStructuredSelection initialSelection;
    private INewAPIFileLocationProvider initialLocationProvider;

    public NewApiFragmentFileWizard() {
        APITemplateFactory apiTemplateFactory = new InMemoryAPITemplateFactory();
        this.apiFileCreator = new TemplateBasedAPIFileCreator(apiTemplateFactory);
        // The page treats a null provider as none registered and falls back to the selected
        // folder.
        this.initialLocationProvider = NewAPIFileLocationProviderManager.instance().getInitialLocationProvider();

        setWindowTitle("New RAML API Fragment File");
        setDefaultPageImageDescriptor(APIEditorImages.DESC_NEW_API_FRAG_FILE_BANNER);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        // Only the selection is kept. addPages needs it, so it must run after this.
        this.initialSelection = currentSelection;
    }

    @Override
    public void addPages() {
        this.page = new NewApiFragmentFileWizardPage(initialSelection, initialLocationProvider);
        this.addPage(page);
    }

    @Override
    public boolean performFinish() {
        // Any exception from creating, filling or opening the file is logged. Finish then returns
        // false, which keeps the wizard open.
        try {
            IFile apiFileCreated = createNewAPIFile();
            UiUtils.openEditorForFile(apiFileCreated);
            return true;
        } catch (Exception e) {
            ALSPlugin.logError("Could not create API file", e);
            return false;
        }
    }

    private IFile createNewAPIFile() {
        // The file is created in the workspace before the fragment values are read from the page.
        IFile destinationFile = page.createNewFile();
        APIFragment apiFragment = page.get();
        apiFileCreator.create(destinationFile, apiFragment);
        return destinationFile;
    }

}
