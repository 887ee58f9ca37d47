/*
 * Holds the name of a referenced global filter and copies it to and from a PropertyCollectionMap
 * under FILTER_GLOBAL_REF, using an empty string when the key is absent.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.ref;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class GlobalRefFilterProperties {

    public static final String FILTER_GLOBAL_REF = "filter.global.ref";

    private String ref;

    public void loadFrom(PropertyCollectionMap props) {
        setGlobalFilterRef(props.getProperty(FILTER_GLOBAL_REF, ""));
    }

    public void saveTo(PropertyCollectionMap props) {
        props.addProperty(FILTER_GLOBAL_REF, getGlobalFilterRef());
    }

    public String getGlobalFilterRef() {
        return ref;
    }

    public void setGlobalFilterRef(String expectedType) {
        this.ref = expectedType;
    }
}
