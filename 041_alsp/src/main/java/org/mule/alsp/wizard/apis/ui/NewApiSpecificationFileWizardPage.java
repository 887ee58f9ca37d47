/*
 * Page for API specification files whose format the user can change in the values component. The
 * page hands the component a callback. On each format change, the callback rewrites the extension
 * of the name typed so far and sets the page's expected extension to that of the new format.
 */
package org.mule.alsp.wizard.apis.ui;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.mule.alsp.extensions.newapilocation.INewAPIFileLocationProvider;
import org.mule.alsp.wizard.apis.core.model.APISpecFormat;
import org.mule.alsp.wizard.apis.core.model.APISpecification;
import org.mule.alsp.wizard.apis.ui.components.APISpecificationComponent;

public class NewApiSpecificationFileWizardPage extends NewApiFileWizardPage {

    private APISpecificationComponent apiSpecificationComponent;

    public NewApiSpecificationFileWizardPage(IStructuredSelection selection, INewAPIFileLocationProvider initialLocationProvider) {
        super("Create new API Specification file", selection, initialLocationProvider);

        setTitle("Create new API Specification file");
        setDescription("Specify the options to create a new API Specification file");
    }

    @Override
    protected void createAPIValuesControl(Composite parent) {
        Consumer<APISpecFormat> onFormatChange = updateFileExtension();
        this.apiSpecificationComponent = new APISpecificationComponent(onFormatChange);
        this.apiSpecificationComponent.createControl(parent);
    }

    public APISpecification get() {
        try {
            return apiSpecificationComponent.get();
        } catch (Exception e) {
            setErrorMessage("An error occured creating file: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Reading the name through calculateFilename must come before setFileExtension. That method
     * compares against the old extension, and setting the new one first would leave the name
     * unchanged.
     */
    private Consumer<APISpecFormat> updateFileExtension() {
        return format -> {
            String filename = calculateFilename(format);
            String filenameExtension = calculateFilenameExtension(format);
            setFileName(filename);
            setFileExtension(filenameExtension);
        };
    }

    /**
     * Only a name ending in "." plus the current extension is rebuilt; null and any other name
     * come back unchanged. For example, with extension "raml" and the name "orders.raml", the text
     * from the last dot is dropped and the new format completes "orders".
     */
    private String calculateFilename(APISpecFormat format) {
        String currentFilename = getFileName();
        if (currentFilename != null && currentFilename.endsWith("." + getFileExtension())) {
            int extensionStartingIndex = currentFilename.lastIndexOf('.');
            String filenameWithoutExtension = currentFilename.substring(0, extensionStartingIndex);
            return format.completeFilenameWithExtension(filenameWithoutExtension);
        }
        return currentFilename;
    }

}
