/*
 * Maps a threading-profile flag in a node's properties to the id of a threading-profile
 * definition, and maps the definitions back. getId returns the async profile id with the version
 * suffix only when useAsyncThreadingProfile is true and the parent is not synchronous; otherwise
 * it returns an empty string. adjust marks the first matching definition with that flag. If no
 * definition matches, it builds a new collection carrying the default-profile flag. Both
 * single-string conversions return null.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class ThreadingProfileValuePersistence extends AbstractValuePersistence {

	private static final String useAsyncThreadingProfile = "useAsyncThreadingProfile";
	private static final String defaultAsyncThreadingProfile = "defaultAsyncThreadingProfile";
	private static final String asyncThreadingProfileId = "@http://www.garletia.org/schema/mule/core/threading-profile";
	private static final String suffix = ";1";
	private static final String TRUE = "true";

	private boolean selected(PropertyCollectionMap map, String value) {
		// Requires an exact, case-sensitive match with true. A missing property reads as empty,
		// which gives false.
		return map.getProperty(value, "").equals(TRUE);
	}

	private boolean isSynchronous(PropertyCollectionMap parentProperties) {
		// A missing synchronous property defaults to false. Unlike selected, this match ignores
		// case, so "TRUE" counts as true.
		String sync = parentProperties.getProperty("synchronous", "false");
		return TRUE.equalsIgnoreCase(sync);
	}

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
		boolean isSync = isSynchronous(parentProperties);
		if (selected(newProperties, useAsyncThreadingProfile) && !isSync)
			return asyncThreadingProfileId + suffix;
		return "";
	}

	@Override
	public PropertyCollection adjust(List<PropertyCollection> definitions, String id) {
		// An existing threading profile definition gets marked to use the async threading profile
		PropertyCollection result = null;
		for (PropertyCollection propertyCollection : definitions) {
			if (propertyCollection.getName().startsWith(asyncThreadingProfileId)) {
				result = propertyCollection;
				Property prop = createProperty(useAsyncThreadingProfile, TRUE);
				result.getProperties().add(prop);
				return result;
			}
		}
		// Without such a definition, fall back to the default async threading profile
		result = new PropertyCollection();
		Property prop = createProperty(defaultAsyncThreadingProfile, TRUE);
		result.getProperties().add(prop);
		return result;
	}

	private Property createProperty(String name, String value) {
		Property prop = new Property();
		prop.setName(name);
		prop.setValue(value);
		return prop;
	}

}
