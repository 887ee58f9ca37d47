/*
 * Holds a component's class name and singleton flag and converts them to and from a property map
 * under the class.name and component.singleton keys, the same keys ComponentModelGenerator writes.
 */
package org.mule.tooling.ui.modules.core.pattern.component;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Properties for the component element.
 *
 *
 */
public class ComponentProperties {
    public static final String PROP_CLASS_NAME = "class.name";
    public static final String PROP_SINGLETON = "component.singleton";
    private String className;
    private boolean singleton;

    public ComponentProperties() {

    }

    public void loadFrom(PropertyCollectionMap props) {
        // Missing keys fall back to an empty class name and a non-singleton component.
        setClassName(props.getProperty(PROP_CLASS_NAME, ""));
        setSingleton(props.getBooleanProperty(PROP_SINGLETON, false));
    }

    public void saveTo(PropertyCollectionMap props) {
        props.addProperty(PROP_CLASS_NAME, getClassName());
        // The flag is stored as the text true or false, which getBooleanProperty reads back in
        // loadFrom.
        props.addProperty(PROP_SINGLETON, String.valueOf(isSingleton()));
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isSingleton() {
        return singleton;
    }

    public void setSingleton(boolean singleton) {
        this.singleton = singleton;
    }

}
