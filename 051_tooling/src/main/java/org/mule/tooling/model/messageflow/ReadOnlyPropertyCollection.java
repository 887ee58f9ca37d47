/*
 * Read-only view over a PropertyCollection. Each getter delegates to the wrapped collection, and
 * properties and sub-collections are wrapped in new read-only objects on every call, so callers
 * see live data without receiving the mutable objects. hashCode, equals and toString are delegated
 * as well.
 */
package org.mule.tooling.model.messageflow;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class ReadOnlyPropertyCollection implements IReadOnlyPropertyCollection {
	
	/**
	 * Shared view over an empty collection.
	 */
	public static final IReadOnlyPropertyCollection EMPTY_PROPERTY_COLLECTION = new ReadOnlyPropertyCollection(new PropertyCollection());

	private PropertyCollection propertyCollection;
	
	public ReadOnlyPropertyCollection(PropertyCollection propertyCollection) {
		this.propertyCollection = propertyCollection;
	}
	
	public String getName() {
		return propertyCollection.getName();
	}
	
	/**
	 * Builds a new list on each call, sized to the source. For example, three properties give a
	 * three-element list of fresh ReadOnlyProperty wrappers, and changes to that list do not reach
	 * the collection.
	 */
	public List<IReadOnlyProperty> getProperties() {
		List<Property> properties = this.propertyCollection.getProperties();
		List<IReadOnlyProperty> readOnlyProperties = new ArrayList<IReadOnlyProperty>(properties.size());
		for (Property property : properties) {
			readOnlyProperties.add(new ReadOnlyProperty(property));
		}
		return readOnlyProperties;
	}
	
	public List<IReadOnlyPropertyCollection> getPropertyCollections() {
		List<PropertyCollection> propertyCollections = this.propertyCollection.getPropertyCollections();
		List<IReadOnlyPropertyCollection> readOnlyPropertyCollection = new ArrayList<IReadOnlyPropertyCollection>(propertyCollections.size());
		for (PropertyCollection propertyCollection : propertyCollections) {
			readOnlyPropertyCollection.add(new ReadOnlyPropertyCollection(propertyCollection));
		}
		return readOnlyPropertyCollection;
	}

	/**
	 * Null when no sub-collection has that name, otherwise a new wrapper around it.
	 */
	public IReadOnlyPropertyCollection getPropertyCollection(String name) {
		PropertyCollection propertyCollectionByName = this.propertyCollection.getPropertyCollection(name);
		return propertyCollectionByName != null ? new ReadOnlyPropertyCollection(propertyCollectionByName) : null;
	}

	/**
	 * Null when the property is absent, otherwise a new read-only wrapper.
	 */
	public IReadOnlyProperty getProperty(String name) {
		Property property = this.propertyCollection.getProperty(name);
		return property != null ? new ReadOnlyProperty(property) : null;
	}

	public IElementWrapper getElement() {
		return propertyCollection.getElement();
	}

	public PropertyCollectionMap toPropertyCollectionMap() {
		return new PropertyCollectionMap(this);
	}

	/**
	 * Hashes as the wrapped collection; equals compares the wrapped collection with the argument
	 * exactly as passed.
	 */
	public int hashCode() {
		return propertyCollection.hashCode();
	}

	public boolean equals(Object obj) {
		return propertyCollection.equals(obj);
	}

	public boolean isErased() {
		return propertyCollection.isErased();
	}

	public String toString() {
		return propertyCollection.toString();
	}
}
