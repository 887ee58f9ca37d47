/*
 * Adds the custom filter class to the shared filter properties. It is stored in the property map
 * under FILTER_CUSTOM_CLASS, alongside whatever the base class reads and writes.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.custom;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterProperties;

public class CustomFilterProperties extends BaseFilterProperties {

    public static final String FILTER_CUSTOM_CLASS = "filter.custom.class";

    private String customClass;

    @Override
    public void loadFrom(PropertyCollectionMap props) {
        super.loadFrom(props);
        // An empty string is passed as the default, so a missing key loads as "" rather than null.
        setCustomClass(props.getProperty(FILTER_CUSTOM_CLASS, ""));
    }

    @Override
    public void saveTo(PropertyCollectionMap props) {
        super.saveTo(props);
        props.addProperty(FILTER_CUSTOM_CLASS, getCustomClass());
    }

    public String getCustomClass() {
        return customClass;
    }

    public void setCustomClass(String customClass) {
        this.customClass = customClass;
    }
}
