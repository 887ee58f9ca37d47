/*
 * Decides whether a username-token element is configured and gives it a fixed id built from the
 * wss-username-token element name plus a suffix. getId accepts the configuration when any of five
 * token properties is both present and filled, and adjust picks the matching definition out of a
 * list by name prefix.
 */
package org.mule.tooling.webservice.consumer.editor.persistence;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

/**
 * Specific UserToken value persistence
 *
 */
public final class UserTokenValuePersistence extends AbstractValuePersistence {

	/**
	 * Appended to the element name by getId; adjust matches by prefix, so a suffixed name still
	 * matches.
	 */
	private static final String  suffix  = ";1";

	/**
	 * constructor
	 */
	public UserTokenValuePersistence() {
		super();
	}

	

	/** {@inheritDoc} */
	@Override
	public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
		if (isValidAuthTokenConf(newProperties)) {
			return "@http://www.garletia.org/schema/mule/ws/wss-username-token" + suffix;
		}
		return "";
	}



	private boolean isValidAuthTokenConf(PropertyCollectionMap props) {
		// True when at least one of the five keys exists, whatever its value.
		boolean hasProperties =  props.hasProperty("password") || props.hasProperty("username") || props.hasProperty("passwordType") || 
				props.hasProperty("addCreated") || props.hasProperty("addNonce");
		
		
		boolean hasUsername =  !"".equals(props.getProperty("username", ""));
		boolean hasPass =  !"".equals(props.getProperty("password", ""));
		boolean hasType =  !"".equals(props.getProperty("passwordType", ""));
		// The two flags count as filled for any value other than "false" in any letter case. For
		// example, addCreated="FALSE" lowercases to "false" and is not filled, while
		// addNonce="true" is filled.
		boolean hasAddCreated =  !"false".equals(props.getProperty("addCreated", "false").toLowerCase());
		boolean hasAddNonce =  !"false".equals(props.getProperty("addNonce", "false").toLowerCase());
		// One filled property is enough. With only username="" and passwordType="" set,
		// hasProperties is true but nothing is filled, so the result is false.
		boolean propertiesAreFilled = hasUsername || hasPass || hasType || hasAddCreated || hasAddNonce;
		if (hasProperties && propertiesAreFilled) {
			return true;
		} else {
			return false;
		}
	}



	/** {@inheritDoc} */
	@Override
	public String convertModelToXML(String value) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String convertXMLToModel(String value) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public PropertyCollection adjust(List<PropertyCollection> definitions, String id) {
		// The first name starting with the wss-username-token name wins, and id is ignored; with
		// no match an empty collection is returned, not null.
		for (Iterator<PropertyCollection> iterator = definitions.iterator(); iterator.hasNext();) {
			PropertyCollection propertyCollection = (PropertyCollection) iterator.next();
			if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/ws/wss-username-token")) {
				return propertyCollection;
			}
		}
		return new PropertyCollection();
	}
}
