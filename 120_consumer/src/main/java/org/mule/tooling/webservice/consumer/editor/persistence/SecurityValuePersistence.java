/*
 * Decides whether the enclosing security element should be written, by looking at its nested child
 * collections instead of its own properties. getId gives the security element name plus a suffix
 * when at least one of six WS-Security child kinds exists, and an empty string otherwise. adjust
 * picks the matching definition out of a list by name prefix. The child kinds checked here are the
 * ones the sibling timestamp, username-token, sign, encrypt and decrypt persistences name, plus
 * verify-signature.
 */
package org.mule.tooling.webservice.consumer.editor.persistence;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

/**
 * Dedicated adjuster
 *
 */
public class SecurityValuePersistence extends AbstractValuePersistence {

	/**
	 * Appended to the element name by getId; adjust matches by prefix, so a suffixed name still
	 * matches.
	 */
	private static final String  suffix  = ";1";

	/**
	 * constructor
	 */
	public SecurityValuePersistence() {
		super();
	}

	/** {@inheritDoc} */
	@Override
	public PropertyCollection adjust(List<PropertyCollection> definitions, String id) {
		// The first definition whose name starts with the security element name is returned, and
		// id is ignored; with no match an empty collection comes back, not null.
		for (Iterator<PropertyCollection> iterator = definitions.iterator(); iterator.hasNext();) {
			PropertyCollection propertyCollection = (PropertyCollection) iterator.next();
			if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/ws/security")) {
				return propertyCollection;
			}
		}
		return new PropertyCollection();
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
	public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
		
		// Only newProperties is read; parentProperties and id do not affect the result.
		if (isValidSecurityConf(newProperties)) {
			return "@http://www.garletia.org/schema/mule/ws/security" + suffix;
		}
		return "";
	}

	/**
	 * Each lookup is by name prefix, so a child named with a suffix such as ";1" is still found.
	 * For example, a single wss-timestamp child with every other list empty is enough to return
	 * true.
	 */
	private boolean isValidSecurityConf(PropertyCollectionMap newProperties) {
		List<PropertyCollectionMap> timestampProperties = newProperties.getPropertyCollectionsWithPrefix("@http://www.garletia.org/schema/mule/ws/wss-timestamp");
		List<PropertyCollectionMap> userTokenProperties = newProperties.getPropertyCollectionsWithPrefix("@http://www.garletia.org/schema/mule/ws/wss-username-token");
		List<PropertyCollectionMap> signatureProperties = newProperties.getPropertyCollectionsWithPrefix("@http://www.garletia.org/schema/mule/ws/wss-sign");
		List<PropertyCollectionMap> verifySignatureProperties = newProperties.getPropertyCollectionsWithPrefix("@http://www.garletia.org/schema/mule/ws/wss-verify-signature");
		List<PropertyCollectionMap> encryptProperties = newProperties.getPropertyCollectionsWithPrefix("@http://www.garletia.org/schema/mule/ws/wss-encrypt");
		List<PropertyCollectionMap> decryptProperties = newProperties.getPropertyCollectionsWithPrefix("@http://www.garletia.org/schema/mule/ws/wss-decrypt");

		// we should have at least one security element
		if (timestampProperties.isEmpty() && userTokenProperties.isEmpty() && signatureProperties.isEmpty() && verifySignatureProperties.isEmpty() && encryptProperties.isEmpty() && decryptProperties.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

}
