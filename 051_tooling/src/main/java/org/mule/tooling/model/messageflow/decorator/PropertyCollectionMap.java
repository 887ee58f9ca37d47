/*
 * Holds a tree of named property collections. Each node keeps its own properties in a
 * PropertiesMap, an erased flag, an optional XML element and child nodes keyed by name. Nodes are
 * built recursively from a PropertyCollection or read-only collection, edited through the add,
 * remove and lookup methods, and turned back into a PropertyCollection tree by
 * asPropertyCollection. Children keep the order in which they were added, which is the order they
 * are written back.
 */
package org.mule.tooling.model.messageflow.decorator;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;

public class PropertyCollectionMap {

	private String name;

	public String getName() {
		return name;
	}

	private PropertiesMap propMap = new PropertiesMap();

	private boolean erased;

	/**
	 * A linked map is used so child order survives the round trip through asPropertyCollection. A
	 * child added under an existing name replaces the old one in the same position.
	 */
	private Map<String, PropertyCollectionMap> childElementCollsMap = new LinkedHashMap<>();
	private IElementWrapper element;


	/**
	 * Builds an empty node with no element, name or children.
	 */
	public PropertyCollectionMap() {
		this(null, (PropertyCollection)null);
	}

	/**
	 * A null top throws NullPointerException here, since its element is read before delegating.
	 */
	public PropertyCollectionMap(PropertyCollection top) {
		this(top.getElement(), top);
	}

	public PropertyCollectionMap(IElementWrapper element) {
		this(element, (PropertyCollection)null);
	}
	
	/**
	 * With a null top, only the element is set. Otherwise the name, erased flag, properties and
	 * children are copied, and each child is built recursively from its own element.
	 */
	public PropertyCollectionMap(IElementWrapper element, PropertyCollection top) {
		this.element = element;
		if (top != null) {
			this.name = top.getName();
			this.setErased(top.isErased());
			this.propMap = new PropertiesMap(top.getProperties());
			for (PropertyCollection coll : top.getPropertyCollections()) {
				PropertyCollectionMap current = new PropertyCollectionMap(coll);
				this.childElementCollsMap.put(coll.getName(), current);
			}
		}

	}
	
	/**
	 * Makes the same recursive copy for read-only collections; here a null argument throws
	 * NullPointerException.
	 */
	public PropertyCollectionMap(IReadOnlyPropertyCollection properties) {
		this.name = properties.getName();
		this.erased = properties.isErased();
		this.element = properties.getElement();
		this.propMap = new PropertiesMap(properties.getProperties());
		for (IReadOnlyPropertyCollection coll : properties.getPropertyCollections()) {
			PropertyCollectionMap current = new PropertyCollectionMap(coll);
			this.childElementCollsMap.put(coll.getName(), current);
		}
	}

	public boolean isErased() {
		return erased;
	}

	public void setErased(boolean erased) {
		this.erased = erased;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addPropertyCollection(String name, PropertyCollectionMap subMap) {
		childElementCollsMap.put(name, subMap);
	}
	
	public PropertyCollectionMap removePropertyCollection(String name){
		return childElementCollsMap.remove(name);
	}

	/**
	 * Returns, in child order, the names for which the predicate is true. The predicate is given
	 * the name string, not the child.
	 */
	public List<String> getPropertyCollectionNames(Predicate predicate) {
		ArrayList<String> names = new ArrayList<String>();
		Set<String> collectionNames = childElementCollsMap.keySet();
		for (String collectionName : collectionNames) {
			if (predicate.evaluate(collectionName)) {
				names.add(collectionName);
			}
		}
		return names;
	}

	/**
	 * Delegates to PropertiesMap, so a null value removes the property.
	 */
	public void addProperty(String name, String value) {
		propMap.addProperty(name, value);
	}

	/**
	 * Keeps the value of an XML attribute read from a Mule element; an absent (null) attribute adds
	 * nothing, so readers fall back to their defaults.
	 */
	public void addProperty(String name, org.dom4j.Attribute attribute) {
		if (attribute != null) {
			addProperty(name, attribute.getValue());
		}
	}

	public void addProperty(Property property) {
		addProperty(property.getName(), property.getValue());
	}

	public boolean hasProperty(String name) {
		return getPropertiesMap().hasProperty(name);
	}

	public String removeProperty(String name) {
		return getPropertiesMap().removeProperty(name);
	}

	public String getProperty(String name, String defaultValue) {
		return getPropertiesMap().getProperty(name, defaultValue);
	}

	/**
	 * Absent both when the name is missing and when it maps to null.
	 */
	public Optional<String> getPropertyOpt(String name) {
		return Optional.fromNullable(getPropertiesMap().getProperty(name, null));
	}

	public int getIntProperty(String name, int defaultValue) {
		return getPropertiesMap().getIntProperty(name, defaultValue);
	}

	public long getLongProperty(String name, long defaultValue) {
		return getPropertiesMap().getLongProperty(name, defaultValue);
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		return getPropertiesMap().getBooleanProperty(name, defaultValue);
	}

	public PropertyCollectionMap getPropertyCollectionMap(String name) {
		return childElementCollsMap.get(name);
	}


	public PropertiesMap getPropertiesMap() {
		return propMap;
	}
	
	/**
	 * Writes a new PropertyCollection for this node and, recursively, for each child. A child's
	 * name is taken from its map key, overriding its own name field.
	 */
	public PropertyCollection asPropertyCollection(){
		PropertyCollection result = new PropertyCollection(element);
		result.setName(name);
		result.setErased(isErased());
		
		result.getProperties().addAll(propMap.asPropertyList());
		
		Set<java.util.Map.Entry<String, PropertyCollectionMap>> entrySet = childElementCollsMap.entrySet();
		for (java.util.Map.Entry<String, PropertyCollectionMap> entry : entrySet) {
			PropertyCollection childProperties = entry.getValue().asPropertyCollection();
			childProperties.setName(entry.getKey());
			result.addPropertyCollection(childProperties);
		}
		
		return result;
	}

	/**
	 * Returns the map itself, so changes made through it alter this node.
	 */
	public Map<String, PropertyCollectionMap> getPropertyCollections() {
		return childElementCollsMap;
	}

	@Override
	public String toString() {
		return getName() + childElementCollsMap.toString() + ", " + propMap.toString();
	}
	/**
	 * Only children and properties take part; name, erased flag and element are ignored, so two
	 * nodes that differ only in name are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((childElementCollsMap == null) ? 0 : childElementCollsMap.hashCode());
		result = prime * result + ((propMap == null) ? 0 : propMap.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PropertyCollectionMap other = (PropertyCollectionMap) obj;
		if (childElementCollsMap == null) { 
			if (other.childElementCollsMap != null)
				return false;
		} else if (!childElementCollsMap.equals(other.childElementCollsMap))
			return false;
		if (propMap == null) {
			if (other.propMap != null)
				return false;
		} else if (!propMap.equals(other.propMap))
			return false;
		return true;
	}

    /**
     * Name and erased flag do not count; a node with neither children nor properties is empty.
     */
    public boolean isEmpty() {
        if(childElementCollsMap.isEmpty() && propMap.isEmpty()){
            return true;
        }
        return false;
    }
    
    public void removePropertyCollectionMap(String name){
    	this.childElementCollsMap.remove(name);
    }

    /**
     * Throws NullPointerException when no child has that name.
     */
    public void erasedPropertyCollectionMap(String name){
    	this.childElementCollsMap.get(name).setErased(true);
    }
    
	public List<String> getPropertyCollectionNamesWithPrefix(String prefix) {
		ArrayList<String> names = new ArrayList<String>();
		Set<String> collectionNames = childElementCollsMap.keySet();
		for (String collectionName : collectionNames) {
			if (collectionName.startsWith(prefix)) {
				names.add(collectionName);
			}
		}
		return names;
	}

	/**
	 * Keeps the given map itself, not a copy, so child order then follows that map's iteration.
	 */
	public void replaceChildElementsMap(Map<String, PropertyCollectionMap> map){
		childElementCollsMap = map;
	}
	
	/**
	 * Works like the names-with-prefix lookup but returns the child nodes, in child order.
	 */
	public List<PropertyCollectionMap> getPropertyCollectionsWithPrefix(String prefix){
		Map<String, PropertyCollectionMap> collections = getPropertyCollections();
		Set<String> keySet = getPropertyCollections().keySet();
		List<PropertyCollectionMap> collectionsFound = new ArrayList<PropertyCollectionMap>();
		for (String key : keySet) {
			if(key.startsWith(prefix)){
				collectionsFound.add(collections.get(key));
			}
		}
		return collectionsFound;
	}
}
