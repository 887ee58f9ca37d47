/*
 * Represents the one payload target of the single-target mapping. It owns the in-memory script
 * source built from the project, content and property name, labels itself Payload, has no variable
 * name, and picks the payload type out of a metadata event.
 */
package org.mule.tooling.ui.dfl.contribution.customeditor;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTargetSource;

public class SingleTransformationTarget implements ITransformationTarget {

    private SingleTransformationTargetSource source;

    public SingleTransformationTarget(IMuleProject muleProject, String content, String propertyName) {
        this.source = new SingleTransformationTargetSource(muleProject, content, propertyName);
    }

    /**
     * Ignored because the target has no variable; getVariableName keeps returning an empty string.
     */
    @Override
    public void setVariableName(String name) {


    }

    @Override
    public ITransformationTargetSource getSource() {
        return this.source;
    }

    @Override
    public String getLabel() {
        return "Payload";
    }

    @Override
    public String getCategory() {
       return "payload";
    }

    @Override
    public String getVariableName() {
      return "";
    }

    @Override
    public MetadataType select(MetadataEvent metadata) {
        return metadata.getPayload(); 
    }

    @Override
    public void dispose()
    {
        
    }
}
