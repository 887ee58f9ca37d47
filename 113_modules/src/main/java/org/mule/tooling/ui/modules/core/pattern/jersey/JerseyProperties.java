/*
 * Holds a Jersey node's resource class and copies it to and from a property map under the
 * resource.class key.
 */
package org.mule.tooling.ui.modules.core.pattern.jersey;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class JerseyProperties {

    public static final String PROP_RESOURCE_CLASS = "resource.class";

    private String resourceClass;

    public void loadFrom(PropertyCollectionMap props) {
        // A missing key loads as the empty string rather than null.
        setResourceClass(props.getProperty(PROP_RESOURCE_CLASS, ""));
    }

    public void saveTo(PropertyCollectionMap props) {
        props.addProperty(PROP_RESOURCE_CLASS, getResourceClass());
    }

    public String getResourceClass() {
        return resourceClass;
    }

    public void setResourceClass(String resourceClass) {
        this.resourceClass = resourceClass;
    }
}
