/*
 * Describes one output of a transformation: its category, display label, variable name and script
 * source. It also selects a metadata type from an event, and dispose releases the target.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.model;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;

public interface ITransformationTarget {

    /**
     * Display labels, separate from the lowercase category strings ("payload", "attributes",
     * "vars") that the default methods test.
     */
    String PAYLOAD_LABEL = "Payload";
    String ATTRIBUTES_LABEL = "Attributes";

    
    default boolean isPayload() {
        if ( getCategory() == "payload" )
            return true;
        return false;
    }

    default boolean isAttributes() {
        if ( getCategory() == "attributes" )
            return true;
        return false;
    }

    default boolean isVariable() {
        if ( getCategory() == "vars" )
            return true;
        return false;
    }

    void setVariableName(String variableName);

    ITransformationTargetSource getSource();

    String getLabel();

    String getCategory();

    String getVariableName();

    MetadataType select(MetadataEvent event);

    void dispose();
}
