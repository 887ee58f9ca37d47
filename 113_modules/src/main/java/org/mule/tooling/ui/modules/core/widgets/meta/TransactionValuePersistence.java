/*
 * Translates between a transaction type property and the id of a transaction definition. getId
 * maps none to null, maps jdbc and vm to their own ids, and maps every other type to the xa id;
 * each id ends in ;1. adjust finds the first definition whose name starts with one of those three
 * ids, appends a type property naming it, and returns it. If nothing matches, adjust returns a new
 * empty collection. The single-string conversions return null.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class TransactionValuePersistence extends AbstractValuePersistence {

	@Override
	public String convertModelToXML(String string) {
		return null;
	}

	@Override
	public String convertXMLToModel(String string) {
		return null;
	}

	@Override
	public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
		String property = newProperties.getProperty("type", "");
		
		if (property.equals("none"))
			return null;
		if (property.equals("jdbc"))
			return "@http://www.garletia.org/schema/mule/jdbc/transaction;1";
		if (property.equals("vm"))
			return "@http://www.garletia.org/schema/mule/vm/transaction;1";
		
		// A missing type reads as empty and also lands here, so an unset type gives the xa
		// definition, not none.
		return "@http://www.garletia.org/schema/mule/core/xa-transaction;1";
	}

	@Override
	public PropertyCollection adjust(List<PropertyCollection> definitions, String id) {
		
		for (PropertyCollection propertyCollection : definitions) {
			if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/jdbc/transaction")){
				Property e = new Property();
				e.setName("type");
				e.setValue("jdbc");
				propertyCollection.getProperties().add(e);
				return propertyCollection; 
			}
			if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/vm/transaction")){
				Property e = new Property();
				e.setName("type");
				e.setValue("vm");
				propertyCollection.getProperties().add(e);
				return propertyCollection; 
			}
			if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/core/xa-transaction")){
				Property e = new Property();
				e.setName("type");
				e.setValue("xa");
				propertyCollection.getProperties().add(e);
				return propertyCollection; 
			}
		}
		return new PropertyCollection();
	}

}
