/*
 * Wraps a PropertyCollection as a tree node: its properties act as attributes and its nested
 * collections become child nodes. add and remove keep the lm list and the collection's nested list
 * parallel. Names carry a unique "!" plus UID suffix that getName strips again.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;

/**
 * Custom UC specific class to store data in a tree-based structure
 * 
 *
 */
public class DynamicStructureElement {

	protected PropertyCollection collection=new PropertyCollection();

	/**
	 * Child wrappers kept parallel to collection's nested collections; change them only through
	 * add and remove so both stay in step.
	 */
	protected ArrayList<DynamicStructureElement> lm = new ArrayList<DynamicStructureElement>();

	public DynamicStructureElement(String structType){
		setName(structType);
	}

	public DynamicStructureElement[] getChildren(){
		return lm.toArray(new DynamicStructureElement[lm.size()]);
	}

	/**
	 * Wraps the given collection without copying it and recursively wraps each nested collection
	 * as a child.
	 */
	public DynamicStructureElement(PropertyCollection collection) {
		this.collection = collection;
		List<PropertyCollection> propertyCollections = collection
				.getPropertyCollections();
		for (PropertyCollection q : propertyCollections) {
			lm.add(new DynamicStructureElement(q));
		}
	}
	
	public boolean existing(){
		List<Property> properties = collection.getProperties();
		for (Property p:properties){
			// True once a property named by DynamicStructureHelper.INDEX exists, whatever its
			// value.
			if (p.getName().equals(DynamicStructureHelper.INDEX)){
				return true;
			}	
		}
		return false;
	}
	
	public String getAttribute(String atr){
		List<Property> properties = collection.getProperties();
		for (Property p:properties){
			if (p.getName().equals(atr)){
				return p.getValue();
			}	
		}
		// A missing attribute reads as empty text, so absence and an empty value look the same.
		return "";
	}

	
	public void setAttrubute(String atr,String value){
		List<Property> properties = collection.getProperties();
		for (Property p:properties){
			if (p.getName().equals(atr)){
				// Updates the first property with that name; if none exists, a new one is
				// appended.
				p.setValue(value);
				return;
				
			}	
		}
		Property q = new Property();
		q.setName(atr);
		q.setValue(value);
		properties.add(q);
	}
	
	
	
	public void add(DynamicStructureElement q) {
		lm.add(q);
		collection.getPropertyCollections().add(q.collection);
	}

	public void remove(DynamicStructureElement q) {
		lm.remove(q);
		collection.getPropertyCollections().remove(q.collection);
	}

	public void setName(String name) {
		// The suffix keeps sibling names distinct: "entry" is stored as "entry!" followed by a UID
		// string.
		collection.setName(name+"!"+new UID().toString());
	}

	public String getName() {
		String name = collection.getName();
		int indexOf = name.indexOf('!');
		// A name with no '!', or with '!' only at index 0, is returned whole.
		if (indexOf>0){
			name=name.substring(0,indexOf);
		}
		return name;
	}
}
