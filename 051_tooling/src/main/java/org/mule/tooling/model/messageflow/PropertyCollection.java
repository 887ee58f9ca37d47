/*
 * Holds a named tree of settings: simple properties and nested collections, each kept in a list
 * that is created on first read and wraps a UniqueList. Adding an entry whose name matches an
 * existing one therefore replaces it. A collection can be bound to an element wrapper, and
 * getPropertyCollectionForEdit searches the nested tree for the collection bound to a given
 * element. Equality compares the name, the properties through a two-way containment check, and the
 * nested collections, treating a null nested list and an empty one as the same.
 */
package org.mule.tooling.model.messageflow;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.mule.tooling.core.dom.IElementWrapper;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class PropertyCollection extends Observable implements IPropertyCollectionReadCapability<PropertyCollection, Property> {

    public static final String NAME_PROPETY = "name";
    /** Simple properties, unique by name */
    protected List<Property> properties;

    /** Nested property collections, unique by name */
    protected List<PropertyCollection> propertyCollections;

    /** Name of the Collection */
    protected String name;

    /** The element the collection stands for; null when it is not bound to one. */
    protected IElementWrapper element;

    /** Set on collections whose element was removed, so they are no longer written. */
    protected boolean erased;

    public PropertyCollection() {
    }

    public PropertyCollection(IElementWrapper element) {
        this.element = element;
    }

    public IElementWrapper getElement() {
        return element;
    }

    public void setElement(IElementWrapper element) {
        this.element = element;
    }

    public boolean isErased() {
        return erased;
    }

    public void setErased(boolean erased) {
        this.erased = erased;
    }

    /**
     * The nested collection (at any depth) bound to the element; null when none is.
     */
    public PropertyCollection getPropertyCollectionForEdit(IElementWrapper element) {
        // The search is depth first: each child is checked, then its whole subtree, before the
        // next child, so the first match in that order is returned.
        for (PropertyCollection propertyCollection : getPropertyCollections()) {
            // The argument must not be null because equals is called on it; children with no
            // element never match.
            if (element.equals(propertyCollection.getElement())) {
                return propertyCollection;
            }
            PropertyCollection nested = propertyCollection.getPropertyCollectionForEdit(element);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    public List<Property> getProperties() {
        if (properties == null) {
            // The comparator treats two properties with the same name as duplicates, so adding one
            // named "a" removes any earlier "a" and appends the new one at the end.
            properties =  new ObservableListDecorator<Property>(new UniqueList<Property>(new Comparator<Property>() {
                
                public int compare(Property o1, Property o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            }));
        }
        return properties;
    }

    public void addProperty(String name, String value) {
        addProperty(new Property(name, value));
    }

    public void addProperty(Property property) {
        getProperties().add(property);
    }

    public Property getProperty(String name) {
        // This is a linear scan of the direct properties; a null name never matches because equals
        // is called on each stored name.
        for (Property prop : getProperties()) {
            if (prop.getName().equals(name)) {
                return prop;
            }
        }
        return null;
    }
    
    public void removeProperty(Property property) {
        getProperties().remove(property);
    }
    
    public void removeProperty(String name) {
        // The property is looked up by name first, so removal acts on the stored instance and
        // needs no equal Property object from the caller.
        Property property = getProperty(name);
        if (property != null) {
            getProperties().remove(property);
        }
    }

    public void setProperty(String name, String value) {
        // This has the same effect as addProperty: the unique list drops any property with this
        // name, so the value is updated by replacement and the old Property object is not edited.
        getProperties().add(new Property(name, value));
    }
    
    public void addPropertyCollection(PropertyCollection propertyCollection) {
        getPropertyCollections().add(propertyCollection);
    }
    
    public PropertyCollection getPropertyCollection(String name) {
        for (PropertyCollection propertyCollection : getPropertyCollections()) {
            // Only direct children are checked and the first one with this name is returned,
            // unlike the recursive getPropertyCollectionForEdit.
            if (propertyCollection.getName().equals(name)) {
                return propertyCollection;
            }
        }
        return null;
    }
    
    public void removePropertyCollection(PropertyCollection propertyCollection) {
        getPropertyCollections().remove(propertyCollection);
    }
    
    
    public List<PropertyCollection> getPropertyCollections() {
        if (propertyCollections == null) {
            propertyCollections = new ObservableListDecorator<PropertyCollection>(new UniqueList<PropertyCollection>(new Comparator<PropertyCollection>() {
                
                public int compare(PropertyCollection o1, PropertyCollection o2) {
                    // Identity or two null names count as equal; otherwise names are compared, so
                    // a new child named "x" replaces an earlier direct child named "x", and at
                    // most one unnamed child is kept.
                    return (o1 == o2 || (o1.getName() == null && o2.getName() == null ) ) ? 0 : o1.getName().compareTo(o2.getName());
                } 
            })
            );
        }
        return propertyCollections;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        // The value is stored, and notifyObservers is called with NAME_PROPETY, only when
        // MessageFlowEntity.different reports that the names differ.
        if (MessageFlowEntity.different(name, value)) {
            this.name = value;
            notifyObservers(NAME_PROPETY);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The fields are read directly, so lists that were never fetched count as 0 and are not
        // created as a side effect.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((properties == null) ? 0 : properties.hashCode());
        result = prime * result + ((propertyCollections == null) ? 0 : propertyCollections.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PropertyCollection other = (PropertyCollection) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (properties == null) {
            if (other.properties != null) {
                return false;
            }
        } else {
            // The check runs in both directions so that each side's properties must be present in
            // the other; a single check would also accept a superset.
            if (!PropertiesUtils.checkAllPropertiesArePresentIn(properties, other.properties)) {
                return false;
            }
            if (!PropertiesUtils.checkAllPropertiesArePresentIn(other.properties, properties)) {
                return false;
            }
        }
        // A null list and an empty list are treated alike, since getPropertyCollections creates an
        // empty list on first read and either state means no children.
        if ( propertyCollections == null || propertyCollections.isEmpty() ) {
            if ( other.propertyCollections != null && !other.propertyCollections.isEmpty())
                return false;
        } else if (!propertyCollections.equals(other.propertyCollections)) {
            return false;
        }
        return true;
    }

    public PropertyCollectionMap toPropertyCollectionMap() {
        // A new PropertyCollectionMap is built over this collection on every call.
        return new PropertyCollectionMap(this); 
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        // With one property and no nested collections, the output is "{" followed by the property
        // list and ",}", so a trailing comma remains when only properties exist.
        if ( properties != null && ! properties.isEmpty() ) {
            stringBuilder.append(properties);
            stringBuilder.append(",");
        }
        if ( propertyCollections != null && !propertyCollections.isEmpty()) {
            stringBuilder.append(propertyCollections);
        }
        stringBuilder.append("}");
        return stringBuilder.toString() ;
    }

}
