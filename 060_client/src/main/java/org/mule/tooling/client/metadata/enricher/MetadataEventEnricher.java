/*
 * Holds payload, attributes and per-name variable type refs for one event. Both refs start as
 * keyless refs from the builder, so a new instance reports isEmpty as true.
 */
package org.mule.tooling.client.metadata.enricher;

import java.util.HashMap;
import java.util.Map;

/**
 * Input or output event type overrides for a component.
 */
public class MetadataEventEnricher {

    private MetadataTypeRef             payload    = MetadataTypeRef.builder().build();
    private MetadataTypeRef             attributes = MetadataTypeRef.builder().build();
    private Map<String, MetadataTypeRef> variables = new HashMap<>();

    public MetadataTypeRef getPayload() { return payload; }

    public void setPayload(MetadataTypeRef payload) { this.payload = payload; }

    public MetadataTypeRef getAttributes() { return attributes; }

    public void setAttributes(MetadataTypeRef attributes) { this.attributes = attributes; }

    /**
     * Returns the live map, so entries added through it count toward isEmpty.
     */
    public Map<String, MetadataTypeRef> getVariables() { return variables; }

    public void addVariable(String variable, MetadataTypeRef variableRef) {
        // A second call with the same variable name replaces the earlier ref.
        this.variables.put(variable, variableRef);
    }

    public boolean isEmpty() {
        // Only the key decides isNull, so a ref carrying a module but no key still counts as unset
        // here.
        return payload.isNull() && attributes.isNull() && variables.isEmpty();
    }
}
