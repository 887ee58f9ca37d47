/*
 * Persists the pooling profile choice: getId names the custom profile child, and adjust marks
 * either a matching existing child as custom or a new collection as default.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class PoolingProfileValuePersistence extends AbstractValuePersistence
{

	private static final String customPoolingProfile = "customPoolingProfile";
	private static final String defaultPoolingProfile = "defaultPoolingProfile";
	private static final String suffix = ";1";
	private static final String TRUE = "true";

	private boolean selected(PropertyCollectionMap map, String profile)
	{
		// An absent property reads as "", so only an exact "true" selects the profile.
		return map.getProperty(profile, "").equals(TRUE);
	}

	@Override
	public String getId(PropertyCollectionMap entity, PropertyCollectionMap container, String id)
	{
		if (selected(entity, customPoolingProfile))
		{
			// For example, id "pool" yields "@pool;1".
			return "@" + id + suffix;
		}
		return "";
	}

	@Override
	public PropertyCollection adjust(List<PropertyCollection> children, String id)
	{
		for (PropertyCollection child : children)
		{
			// A prefix match, so "@pool" also matches "@poolMax;1"; the first match wins and is
			// changed in place.
			if (child.getName().startsWith("@" + id))
			{
				child.getProperties().add(createProperty(customPoolingProfile, TRUE));
				return child;
			}
		}
		// No child matched, so a fresh collection is returned without being added to children.
		PropertyCollection result = new PropertyCollection();
		result.getProperties().add(createProperty(defaultPoolingProfile, TRUE));
		return result;
	}

	private Property createProperty(String name, String val)
	{
		Property pp = new Property();
		pp.setName(name);
		pp.setValue(val);
		return pp;
	}

	@Override
	public String convertModelToXML(String string)
	{
		return null;
	}

	@Override
	public String convertXMLToModel(String string)
	{
		return null;
	}

}
