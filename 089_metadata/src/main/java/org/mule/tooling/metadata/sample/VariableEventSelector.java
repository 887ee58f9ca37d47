/*
 * Picks the type of one named flow variable from a metadata event; the result is empty when no
 * field has that name.
 */
package org.mule.tooling.metadata.sample;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.client.metadata.MetadataEvent;

public class VariableEventSelector implements IMetadataEventSelector {

    private String variableName;

    public VariableEventSelector(String variableName) {
        this.variableName = variableName;
    }

    @Override
    public Optional<MetadataType> select(MetadataEvent event) {
        return event.getVariables().getFieldByName(variableName).map(ObjectFieldType::getValue);
    }

    @Override
    public String getId() {
        // The prefix keeps variable ids apart from "payload" and "attributes"; a variable named
        // "x" is keyed "vars-x".
        return "vars-" + variableName;
    }
}
