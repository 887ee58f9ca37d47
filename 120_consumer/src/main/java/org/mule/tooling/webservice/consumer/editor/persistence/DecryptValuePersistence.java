/*
 * Decides whether a decrypt element is configured and gives it a fixed id built from the
 * wss-decrypt element name plus a suffix. getId accepts only a non-empty tlsContext-ref property,
 * and adjust picks the matching definition out of a list by name prefix.
 */
package org.mule.tooling.webservice.consumer.editor.persistence;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

/**
 * Specific Decrypt value persistence
 *
 */
public final class DecryptValuePersistence extends AbstractValuePersistence {

	/**
	 * Appended to the element name by getId; adjust matches by prefix, so a suffixed name still
	 * matches.
	 */
	private static final String  suffix  = ";1";

	/**
	 * constructor
	 */
	public DecryptValuePersistence() {
		super();
	}

	

	/** {@inheritDoc} */
	@Override
	public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
		if (isValidDecryptConf(newProperties)) {
			return "@http://www.garletia.org/schema/mule/ws/wss-decrypt" + suffix;
		}
		return "";
	}



	/**
	 * An absent key falls back to the default "", and a key present with value "" also fails, so
	 * only a real value yields true.
	 */
	private boolean isValidDecryptConf(PropertyCollectionMap newProperties) {
		boolean hasProperty =  newProperties.hasProperty("tlsContext-ref");
		boolean hasTlsContext =  !"".equals(newProperties.getProperty("tlsContext-ref", ""));
		if (hasProperty && hasTlsContext) {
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
		// The first name starting with the wss-decrypt name wins, and id is ignored; with no match
		// an empty collection is returned, not null.
		for (Iterator<PropertyCollection> iterator = definitions.iterator(); iterator.hasNext();) {
			PropertyCollection propertyCollection = (PropertyCollection) iterator.next();
			if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/ws/wss-decrypt")) {
				return propertyCollection;
			}
		}
		return new PropertyCollection();
	}
}
