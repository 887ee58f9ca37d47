/*
 * Turns a metadata result into a custom type by delegating the conversion to a WeaveResultHandler
 * built from the same project, types manager and origin document id, then registers that type with
 * the types manager under the custom name.
 */
package org.mule.tooling.metadata.custom.metadata.assistant;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.core.model.IMuleProject;

public class JavaResultHandler implements IMetadataResultHandler {

    private IMuleProject project;
    private ITypesManager typesManager;
    private String originDocId;


    public JavaResultHandler( IMuleProject project, ITypesManager typesManager, String originDocId) {
        this.typesManager = typesManager;
        this.originDocId = originDocId;
        this.project = project;
    }

    @Override
    public void generateCustomMetadata(ResultHandlerParameters resultHandlerParameters) throws IllegalArgumentException {
        // A fresh handler per call, so no state carries over between calls apart from the three
        // fields.
        WeaveResultHandler weaveResultHandler = new WeaveResultHandler(project, typesManager, originDocId);
        MetadataType metadataType = weaveResultHandler.generateWeaveAsCustomMetadata(resultHandlerParameters.getMetadata(),
                resultHandlerParameters.getCustomMetadataName(), resultHandlerParameters.getTargetElementDocID(), resultHandlerParameters.getMetadataTypeFormat());
        // The type is registered under the same name it was generated with; if generation throws,
        // this line is never reached and nothing is added.
        addType(typesManager, resultHandlerParameters.getCustomMetadataName(), metadataType);
    }

    @Override
    public String getMatchingExistingMetadataLocation(String customMetadataName, String value) {
        return "";
    }
}
