/*
 * On load, stores "true" or "false" under one property name according to whether another attribute
 * holds a non-empty value; saving leaves the properties untouched.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class EnableIfAttributeExists implements AttributesPersistenceTransformer {

    private final String name;
    private final String attrName;

    public EnableIfAttributeExists(String name, String attrName) {
        this.name = name;
        this.attrName = attrName;
    }

    @Override
    public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
        String property = props.getProperty(attrName, null);
        // Null and an empty string both give false; for example, an attribute value "abc" gives
        // "true".
        boolean value = (property != null && property.length() > 0);
        props.addProperty(name, Boolean.toString(value));
    }

    @Override
    public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {

    }
}
