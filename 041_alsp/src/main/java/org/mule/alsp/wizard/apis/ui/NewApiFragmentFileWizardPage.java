/*
 * Page for RAML fragment files. It fills the values group with an APIFragmentComponent and fixes
 * the file extension to the one derived from the RAML format, because no other format can be
 * chosen here.
 */
package org.mule.alsp.wizard.apis.ui;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.mule.alsp.extensions.newapilocation.INewAPIFileLocationProvider;
import org.mule.alsp.wizard.apis.core.model.APIFragment;
import org.mule.alsp.wizard.apis.core.model.APISpecFormat;
import org.mule.alsp.wizard.apis.ui.components.APIFragmentComponent;

public class NewApiFragmentFileWizardPage extends NewApiFileWizardPage {

    private APIFragmentComponent apiFragmentComponent;

    public NewApiFragmentFileWizardPage(IStructuredSelection selection, INewAPIFileLocationProvider initialLocationProvider) {
        super("Create new RAML API Fragment file", selection, initialLocationProvider);

        setTitle("Create new RAML API Fragment file");
        setDescription("Specify the options to create a new RAML 1.0 API Fragment file");
    }

    @Override
    protected void createAPIValuesControl(Composite parent) {
        this.apiFragmentComponent = new APIFragmentComponent();
        this.apiFragmentComponent.createControl(parent);
    }

    @Override
    protected void createLocationControl(Composite parent) {
        // Runs after the base class has built the location controls and set the initial folder.
        super.createLocationControl(parent);
        setFileExtension(calculateFilenameExtension(APISpecFormat.RAML));
    }

    /**
     * On failure the message is shown on the page and the same exception is rethrown, so the
     * wizard's performFinish logs it and returns false.
     */
    public APIFragment get() {
        try {
            return apiFragmentComponent.get();
        } catch (Exception e) {
            setErrorMessage("An error occured creating file: " + e.getMessage());
            throw e;
        }
    }

}
