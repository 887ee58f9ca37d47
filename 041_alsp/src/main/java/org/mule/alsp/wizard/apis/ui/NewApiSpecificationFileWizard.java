/*
 * One-page wizard that creates an API specification file. The constructor builds a template-based
 * file creator and fetches the location provider. Then init stores the workbench selection, and
 * addPages passes both to the page. On Finish the page creates the file and supplies the
 * specification values, the creator writes them into the file, and the file is opened in an
 * editor.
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
import org.mule.alsp.wizard.apis.core.model.APISpecification;
import org.mule.alsp.wizard.apis.core.template.APITemplateFactory;
import org.mule.alsp.wizard.apis.core.template.InMemoryAPITemplateFactory;

public class NewApiSpecificationFileWizard extends Wizard implements INewWizard {

    private APIFileCreator apiFileCreator;
    private NewApiSpecificationFileWizardPage page;
    private IStructuredSelection initialSelection;
    private INewAPIFileLocationProvider initialLocationProvider;

    public NewApiSpecificationFileWizard() {
        APITemplateFactory apiTemplateFactory = new InMemoryAPITemplateFactory();
        this.apiFileCreator = new TemplateBasedAPIFileCreator(apiTemplateFactory);
        // A null provider is allowed; the page then takes the initial folder from the selection
        // alone.
        this.initialLocationProvider = NewAPIFileLocationProviderManager.instance().getInitialLocationProvider();

        setWindowTitle("New API Specification File");
        setDefaultPageImageDescriptor(APIEditorImages.DESC_NEW_API_SPEC_FILE_BANNER);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        // Only the selection is kept. The page built in addPages reads it, so this call must come
        // first.
        this.initialSelection = currentSelection;
    }

    @Override
    public void addPages() {
        this.page = new NewApiSpecificationFileWizardPage(initialSelection, initialLocationProvider);
        this.addPage(page);
    }

    @Override
    public boolean performFinish() {
        // Any exception from creating, filling or opening the file is logged. Returning false
        // keeps the wizard open.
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
        // The file is created before the values are read, and the values are then written into
        // that created file.
        IFile destinationFile = page.createNewFile();
        APISpecification apiSpecification = page.get();
        apiFileCreator.create(destinationFile, apiSpecification);
        return destinationFile;
    }

}
