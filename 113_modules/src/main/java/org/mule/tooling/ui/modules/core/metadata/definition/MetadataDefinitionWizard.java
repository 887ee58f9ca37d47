/*
 * Runs a one-page wizard that picks a metadata type for a Mule project. On finish, it accepts the
 * pick only when the page's validator passes both the key and the metadata. An accepted result and
 * a key built from it are kept for callers and, if the validator requires it, saved to the
 * project's types manager. Otherwise an error shows on the page and the wizard stays open.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.Wizard;
import org.mule.tooling.client.ToolingMetadataKeyBuilder;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.MetadataTypesManager;

public class MetadataDefinitionWizard extends Wizard {

    protected IMuleProject muleProject;
    /**
     * Passed to the page in addPages, so it must be set before the pages are created; it may be
     * null.
     */
    protected IMetadataDefinitionWizardCallback callback;
    /**
     * Both stay null until performFinish accepts a result.
     */
    private MetadataResult result;
    private MetadataKey metadaKey;

    public MetadataDefinitionWizard(IMuleProject muleProject) {
        this.muleProject = muleProject;
    }

    public void setCallback(IMetadataDefinitionWizardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addPages() {
        addPage(new MetadataDefinitionWizardPage(muleProject, callback));

    }

    @Override
    public boolean performFinish() {
        // The page lookup sits outside the try, so only failures from reading the result onward
        // are reported on the page.
        CustomMetadataWizardPage definitionPage = (CustomMetadataWizardPage) getPage("METADATA_DEFINITION_PAGE");
        try {
            MetadataResult metadata = definitionPage.getResult();
            IMetadataDefinitionValidator validator = definitionPage.getValidator();
            if (validator.isValidKey(metadata.getModule(), metadata.getKey())) {
                if (validator.isValidMetadata(metadata)) {
                    this.result = metadata;
                    this.metadaKey = ToolingMetadataKeyBuilder.newKey(metadata.getKey()).build();
                    // If the save throws, result and key are already set, but the catch makes
                    // finish return false.
                    if (validator.requiredSave()) {
                        saveNewMetadataType(metadata, metadaKey);
                    }
                    return true;
                } else {
                    setMessage(definitionPage, metadata.getMessage(), IMessageProvider.ERROR);
                }
            } else {
                setMessage(definitionPage, "Metadata key is not valid or is already used", IMessageProvider.ERROR);
            }

        } catch (Exception e) {
            setMessage(definitionPage, "Error generating metadata", IMessageProvider.ERROR);
            MuleCorePlugin.logError("Error generating metadata", e);
        }
        // Returning false keeps the dialog open so the user can correct the input named in the
        // page message.
        return false;
    }

    protected void saveNewMetadataType(MetadataResult metadata, MetadataKey key) {
        getTypesManager().addCustomMetadata(key, metadata.getMetadataType());
    }

    private void setMessage(CustomMetadataWizardPage definitionPage, String string, int error) {
        definitionPage.setMessage(string, error);
    }

    public MetadataKey getMetadaKey() {
        return metadaKey;
    }

    protected ITypesManager getTypesManager() {
        return getMuleProject().getProjectComponent(MetadataTypesManager.class).getTypesManager();
    }

    public MetadataResult getResult() {
        return result;
    }


    private IMuleProject getMuleProject() {
        return muleProject;
    }

}
