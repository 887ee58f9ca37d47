package org.mule.tooling.ui.modules.core.properties;

/**
 * Gets informed changed property values
 */
public interface IPropertyValueChangeListener {

    /**
     * A property value has changed
     * 
     * @param propertyName the property name
     * @param oldValue the previous property value
     * @param newPropertyValue the new property value
     */
    void propertyChanged(String propertyName, String oldValue, String newPropertyValue);

}
