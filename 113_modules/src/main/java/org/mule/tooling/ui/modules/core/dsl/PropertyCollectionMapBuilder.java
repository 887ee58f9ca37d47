/*
 * Edits a property collection map through chained calls. Nested builders for sub-collections keep
 * a parent reference, so property and remove change the current map. subProperties and
 * editSubProperties descend into a child builder, and endSubProperties climbs back to the parent.
 * endProperties passes the current map's collection to the owning builder's setProperties.
 */
package org.mule.tooling.ui.modules.core.dsl;

import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class PropertyCollectionMapBuilder<T extends IPropertyCollectionAware> {

	private PropertyCollectionMap properties;
	private PropertyCollectionMapBuilder<T> parent;
	private T flowBuilder;

	public PropertyCollectionMapBuilder(PropertyCollectionMap properties, T flowBuilder, PropertyCollectionMapBuilder<T> parent) {
		this.properties = properties;
		this.flowBuilder = flowBuilder;
		this.parent = parent;
	}

	public PropertyCollectionMapBuilder<T> clear() {
		PropertyCollection asPropertyCollection = properties.asPropertyCollection();
		clear(asPropertyCollection);
		return this;
	}

	/**
	 * Walks the nested collections recursively, but every name found at any depth is removed from
	 * this builder's own map.
	 */
	protected void clear(PropertyCollection asPropertyCollection) {
		List<Property> simpleProperties = asPropertyCollection.getProperties();
		for (Property property : simpleProperties) {
			properties.removeProperty(property.getName());
		}
		List<PropertyCollection> propertyCollections = asPropertyCollection.getPropertyCollections();
		for (PropertyCollection propertyCollection : propertyCollections) {
			clear(propertyCollection);
		}
	}

	/**
	 * Values are stored as text via String.valueOf: 5 becomes "5", and null becomes "null".
	 */
	public PropertyCollectionMapBuilder<T> property(String name, Object value) {
		properties.addProperty(name, String.valueOf(value));
		return this;
	}

	public PropertyCollectionMapBuilder<T> remove(String name) {
		properties.removeProperty(name);
		return this;
	}

	/**
	 * Returns a builder for the first sub-collection whose name starts with the id derived from
	 * the key, or null if none matches.
	 */
	public PropertyCollectionMapBuilder<T> editSubProperties(String key) {
		String propertyCollectionId = PropertiesUtils.createCollectionId(key);
		List<PropertyCollection> propertiesList = properties.asPropertyCollection().getPropertyCollections();
		for (PropertyCollection property : propertiesList) {
			if (property.getName().startsWith(propertyCollectionId)) {
				return new PropertyCollectionMapBuilder<T>(properties.getPropertyCollectionMap(property.getName()), flowBuilder, this);
			}
		}
		return null;
	}

	public PropertyCollectionMapBuilder<T> removeSubPropertiesStartingWith(String name) {
		List<PropertyCollection> propertiesList = properties.asPropertyCollection().getPropertyCollections();
		for (PropertyCollection property : propertiesList) {
			if (property.getName().startsWith(name)) {
				properties.erasedPropertyCollectionMap(property.getName());
			}
		}
		return this;
	}

	/**
	 * Names starting with "@" are used as given. Other names get a suffix derived from the current
	 * number of entries in this map, so two calls with the same name while the count changes
	 * produce different collection names.
	 */
	public PropertyCollectionMapBuilder<T> subProperties(String name) {
		if (!name.startsWith("@")) {
			name = PropertiesUtils.createCollectionIdWithSuffix(name, properties.getPropertiesMap().keySet().size());
		}
		PropertyCollectionMap supProperties = new PropertyCollectionMap();
		supProperties.setName(name);
		properties.addPropertyCollection(name, supProperties);
		return new PropertyCollectionMapBuilder<T>(supProperties, flowBuilder, this);
	}

	public PropertyCollectionMapBuilder<T> endSubProperties() {
		return parent;
	}

	/**
	 * Called on a nested builder, this passes only that sub-collection to setProperties, not the
	 * top-level one.
	 */
	public T endProperties() {
		flowBuilder.setProperties(properties.asPropertyCollection());
		return flowBuilder;
	}

	public String propertyValue(String propertyName) {
		// Returns null when the property is absent.
		return properties.getProperty(propertyName, null);
	}
	
	
}
