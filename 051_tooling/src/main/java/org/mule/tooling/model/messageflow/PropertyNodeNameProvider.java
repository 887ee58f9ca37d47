/*
 * Name provider that keeps a node's display name in a property keyed by the definition's
 * display-name attribute instead of a field on the node. initialName seeds that property when a
 * collection is built from an XML element, and it is null when the one-argument constructor is
 * used.
 */
package org.mule.tooling.model.messageflow;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NodeDefinition;

public class PropertyNodeNameProvider implements INodeNameProvider
{
    private String initialName;
    private NodeDefinition definition;

    public PropertyNodeNameProvider(NodeDefinition definition) {
    	this(definition, null);
    }
    
    
    public PropertyNodeNameProvider(NodeDefinition definition, String initialName) {
    	this.definition = definition;
        this.initialName = initialName;        
    }
    
	/**
	 * Returns "" rather than null when the properties, the property or its value is missing.
	 */
	@Override
	public String getDisplayName(IMessageFlowNode node) {

		String displayNameAtribute = definition.getDisplayNameAtribute();
		IReadOnlyPropertyCollection properties = node.getProperties();

        IReadOnlyProperty property = properties != null ? properties.getProperty(displayNameAtribute) : null;
        String displayName = property != null && property.getValue() != null ? property.getValue() : "";
        return displayName;
	}

	/**
	 * Gets a writable view of the node's properties, creating and attaching an empty collection if
	 * the conversion yields null. It then updates or adds the display-name property and hands the
	 * collection back to the node through setProperties.
	 */
	@Override
	public void setDisplayName(IMessageFlowNode node, String value) {
		String displayNameAtribute = definition.getDisplayNameAtribute();
		PropertyCollection properties = PropertiesUtils.toWritablePropertyCollection(node.getProperties());
		if (properties == null)
		  {
		    properties = new PropertyCollection();
		    node.setProperties(properties);
		  }

        Property property = properties.getProperty(displayNameAtribute);
		if (property != null) {
            property.setValue(value);
		} else {
			properties.addProperty(new Property(displayNameAtribute,value));
		}
		
		node.setProperties(properties);
	}

	/**
	 * Builds the collection from the element, then overwrites the display-name property with
	 * initialName. For example, with initialName "Choice", that property becomes "Choice" even if
	 * the element carried another value.
	 */
	@Override
	public PropertyCollection buildPropertyCollection(IElementWrapper element) {
		String displayNameAtribute = definition.getDisplayNameAtribute();
		PropertyCollection properties = new PropertyCollection(element);
		Property property = properties.getProperty(displayNameAtribute);
		if (property != null) {
            property.setValue(initialName);
		} else {
			properties.addProperty(new Property(displayNameAtribute,initialName));
		}
		return properties;
	}

}
