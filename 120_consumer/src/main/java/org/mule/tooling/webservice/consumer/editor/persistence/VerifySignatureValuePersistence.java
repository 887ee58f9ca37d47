/*
 * Maps a configuration's properties to the identifier of the verify-signature property collection,
 * and picks that collection back out of a list. getId returns the suffixed element name only when
 * a non-empty tlsContext-ref is present, and an empty string otherwise. adjust returns the first
 * collection whose name starts with that element name, or a new empty collection. Both XML
 * conversion hooks return null.
 */
package org.mule.tooling.webservice.consumer.editor.persistence;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

public final class VerifySignatureValuePersistence extends AbstractValuePersistence {

	/**
	 * Appended to the element name in getId; adjust matches by prefix, so a collection named with
	 * this suffix is still found.
	 */
	private static final String suffix = ";1";

	@Override
	public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
		if (isValidSignatureConf(newProperties))
			return "@http://www.garletia.org/schema/mule/ws/wss-verify-signature" + suffix;
		return "";
	}

	private boolean isValidSignatureConf(PropertyCollectionMap newProperties) {
		boolean hasProperty = newProperties.hasProperty("tlsContext-ref");
		// The empty-string default means a key that is present but blank still fails the check, so
		// both conditions must hold.
		boolean hasTlsContext = !"".equals(newProperties.getProperty("tlsContext-ref", ""));
		if (hasProperty && hasTlsContext)
			return true;
		return false;
	}

	@Override
	public PropertyCollection adjust(List<PropertyCollection> collections, String id) {
		for (PropertyCollection candidate : collections) {
			if (candidate.getName().startsWith("@http://www.garletia.org/schema/mule/ws/wss-verify-signature"))
				return candidate;
		}
		return new PropertyCollection();
	}

	@Override
	public String convertModelToXML(String xml) {
		return null;
	}

	@Override
	public String convertXMLToModel(String xml) {
		return null;
	}

}
