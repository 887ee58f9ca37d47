package org.mule.tooling.ui.modules.core.pattern.filter;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Settings every filter shares: the name a global filter is referenced by. It is kept under the
 * key "name", where BaseFilterModelGenerator puts the element's name attribute.
 */
public class BaseFilterProperties {

    public static final String FILTER_NAME = "name";

    private String name;

    public void loadFrom(PropertyCollectionMap props) {
        setName(props.getProperty(FILTER_NAME, ""));
    }

    public void saveTo(PropertyCollectionMap props) {
        props.addProperty(FILTER_NAME, getName());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
