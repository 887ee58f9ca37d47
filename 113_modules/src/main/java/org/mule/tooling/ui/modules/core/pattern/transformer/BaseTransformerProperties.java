package org.mule.tooling.ui.modules.core.pattern.transformer;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Settings every transformer shares: the name a global transformer is referenced by, kept under
 * the key "name", where the transformer model generators put the element's name attribute.
 */
public class BaseTransformerProperties {

    public static final String PROP_NAME = "name";

    private String name;

    public void loadFrom(PropertyCollectionMap props) {
        setName(props.getProperty(PROP_NAME, ""));
    }

    public void saveTo(PropertyCollectionMap props) {
        props.addProperty(PROP_NAME, getName());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
