/*
 * Accepts endpoint definitions by the direction they support, driven by a name/value pair given at
 * construction; the pair has an effect only when the name is "direction", matched ignoring case.
 */
package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class PropertyFilter extends CualitativeFilter {
    
    private static final String INBOUND_PROPERTY_VALUE = "inbound";
    private static final String ENDPOINT_DIRECTION_PROPERTY_NAME = "direction";

    private String name;
    private String value;

    public PropertyFilter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean accepts(NodeDefinition definition, INodeDefinitionResolver parentResolver) {
        // Any other property name, or any definition that is not an endpoint, is rejected.
        if (definition instanceof EndpointDefinition && ENDPOINT_DIRECTION_PROPERTY_NAME.equalsIgnoreCase(name)) {
            // Any value other than "inbound", including null, selects outbound support.
            if (INBOUND_PROPERTY_VALUE.equalsIgnoreCase(value)) {
                return ((EndpointDefinition) definition).isSupportsInbound();
            } else {
                return ((EndpointDefinition) definition).isSupportsOutbound();
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
