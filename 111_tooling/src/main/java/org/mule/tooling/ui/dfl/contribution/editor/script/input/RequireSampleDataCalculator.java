/*
 * Works out which inputs need sample data, paired with their metadata types: payload, attributes,
 * and the "vars.<name>" entries in requiredVariables. If every type is known, that list is
 * returned without asking the user. Otherwise a dialog lets the user pick the missing types, and
 * its response is returned, or an empty list if the user cancels.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.InputType;
import org.mule.tooling.ui.widgets.dialog.TitleAreaEditorDialog;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class RequireSampleDataCalculator {

    /**
     * Entries are matched as exact strings: "payload", "attributes", or "vars." followed by a
     * variable name.
     */
    private List<String> requiredVariables;
    private IMetaDataProvider metadataProvider;
    private IMuleProject project;

    public RequireSampleDataCalculator(List<String> requiredVariables, IMetaDataProvider inputMetadata, IMuleProject project) {

        this.requiredVariables = requiredVariables;
        this.metadataProvider = inputMetadata;
        this.project = project;
    }

    public List<SelectMetadataElement> calculateRequiredSampleData() {

        List<SelectMetadataElement> fetchedRequirements = fetchRequirementsMetadataList();
        // When every type is known, no dialog is shown.
        if (areRequirementsWellDefined(fetchedRequirements)) {
            return fetchedRequirements;
        }

        SelectDataTypeSelectorController controller = new SelectDataTypeSelectorController(fetchedRequirements, project);
        TitleAreaEditorDialog<SelectSampleDataEditor> dialog =
                new WidgetUtils().createTitleEditorDialog(SelectSampleDataEditor.class, controller,
                                                          "Sample data types requirements",
                                                          " Metadata should be defined. Please click to select a type.");

        // The dialog blocks until the user closes it.
        dialog.setSize(400, 300);
        if (dialog.open() == Window.OK) {
            List<SelectMetadataElement> response = controller.getResponse();
            return response;
        } else {
            // Cancelling returns nothing, even the requirements that already had known types.
            return Collections.emptyList();
        }

    }

    private boolean areRequirementsWellDefined(List<SelectMetadataElement> fetchedRequirements) {
        for (SelectMetadataElement selectMetadataElement : fetchedRequirements) {
            if (selectMetadataElement.isUnknown()) {
                return false;
            }
        }
        return true;
    }

    private List<SelectMetadataElement> fetchRequirementsMetadataList() {
        List<SelectMetadataElement> response = new ArrayList<>();
        final MetadataEvent inputMetadata = metadataProvider.getMetadata();
        // The order is payload, then attributes, then variables in metadata order.
        if (requiredVariables.contains("payload")) {
            response.add(new SelectMetadataElement("payload", inputMetadata.getMessage().getPayload(), InputType.PAYLOAD));
        }
        if (requiredVariables.contains("attributes")) {
            response.add(new SelectMetadataElement("attributes", inputMetadata.getMessage().getAttributes(), InputType.ATTRIBUTES));
        }
        for (ObjectFieldType metaDataField : inputMetadata.getVariables().getFields()) {
            String name = metaDataField.getKey().getName().getLocalPart();
            // Only variables declared in the metadata can match. For example, "vars.x" yields
            // nothing if the metadata has no field named x.
            if (requiredVariables.contains("vars." + name)) {
                response.add(new SelectMetadataElement(name, metaDataField.getValue(), InputType.VARIABLES));
            }
        }
        return response;
    }


}
