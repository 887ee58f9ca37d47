/*
 * Converts a connector's reconnection-strategy choice between flag properties and the id of a
 * nested element definition. getId reads three "true" flags in a fixed priority order and returns
 * the matching element id plus a suffix, or an empty string when no flag is set. adjust works the
 * other way: it finds the first definition collection whose name starts with one of those ids and
 * adds the matching flags to it, or else builds a new collection holding one default flag. The two
 * XML conversion methods return null.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class ConnectorReconnectionStrategyValuePersistence extends AbstractValuePersistence {


	private final static String TRUE = "true";

	private final static String RECONNECT_FOREVER = "reconnectForever"; 

	private final static String STANDARD_RECONNECTION = "standardReconnection";

	private final static String CUSTOM_RECONNECTION = "customReconnection";

	private static final String RECONNECT_FOREVER_ID = "@http://www.garletia.org/schema/mule/core/reconnect-forever";

	private static final String RECONNECT_ID = "@http://www.garletia.org/schema/mule/core/reconnect";

	private static final String CUSTOM_RECONNECTION_ID = "@http://www.garletia.org/schema/mule/core/reconnect-custom-strategy";

	private static final String SUFFIX = ";1";
	
	boolean selected(PropertyCollectionMap map, String strategy) {
		// Only the exact string "true" counts as selected; a missing property defaults to the
		// empty string and so reads as unselected.
		return TRUE.equals(map.getProperty(strategy,""));
	}

	@Override
	public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
		// The order decides ties: if several flags are true, reconnect-forever beats standard,
		// which beats custom.
		if (selected(newProperties, RECONNECT_FOREVER)) {
			return RECONNECT_FOREVER_ID + SUFFIX;
		}
		if (selected(newProperties, STANDARD_RECONNECTION)) {
			return RECONNECT_ID + SUFFIX;
		}
		if (selected(newProperties, CUSTOM_RECONNECTION)) {
			return CUSTOM_RECONNECTION_ID + SUFFIX;
		}
		return "";
	}

	@Override
	public PropertyCollection adjust(List<PropertyCollection> definitionsCollection, String id) {
		for (PropertyCollection collection : definitionsCollection) {
			if (collection.getName().startsWith(CUSTOM_RECONNECTION_ID)) {
				collection.getProperties().add(createProperty(CUSTOM_RECONNECTION, TRUE));
				return collection;
			}
			// The plain reconnect id is a prefix of the reconnect-forever id, so the forever test
			// must come before the plain one. Otherwise a reconnect-forever collection would get
			// only the standard flag.
			if (collection.getName().startsWith(RECONNECT_FOREVER_ID)) {
				// Both flags are set for reconnect-forever, and getId still returns the forever id
				// because it tests that flag first.
				collection.getProperties().add(createProperty(STANDARD_RECONNECTION, TRUE));
				collection.getProperties().add(createProperty(RECONNECT_FOREVER, TRUE));				
				return collection;
			}		
			if (collection.getName().startsWith(RECONNECT_ID)) {
				collection.getProperties().add(createProperty(STANDARD_RECONNECTION, TRUE));
				return collection;
			}		
		}
		Property defaultSelection = null;
		// A non-empty list with no matching collection yields "noReconnection", while an empty
		// list yields standard reconnection.
		if (definitionsCollection  != null && !definitionsCollection.isEmpty()) {
			defaultSelection = createProperty("noReconnection", TRUE);
		} else {
			defaultSelection = createProperty(STANDARD_RECONNECTION, TRUE);
		}
		PropertyCollection propertyCollection = new PropertyCollection();
		propertyCollection.getProperties().add(defaultSelection);
		return propertyCollection;
	}

	private Property createProperty(String name, String value) {
		Property property = new Property();
		property.setName(name);
		property.setValue(value);
		return property;
	}

	@Override
	public String convertModelToXML(String id) {
		return null;
	}

	@Override
	public String convertXMLToModel(String given) {
		return null;
	}	
}
