/*
 * Translates the async threading profile choice between a flag property in the editor and a nested
 * async threading profile collection. adjust flags the first stored collection whose name starts
 * with the profile id, or returns a new collection with the default flag; getId turns the flag
 * back into the id with its suffix.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class AsyncThreadingProfileValuePersistence extends AbstractValuePersistence {
	
	private static final String useAsyncThreadingProfile = "useAsyncThreadingProfile";
	private static final String defaultAsyncThreadingProfile = "defaultAsyncThreadingProfile";
	private static final String asyncThreadingProfileId = "@http://www.garletia.org/schema/mule/core/async-threading-profile";
	private static final String suffix = ";1";
	
	private static final String TRUE = "true";

	private boolean selected(PropertyCollectionMap newProperties,
			String whatever) {
		return newProperties.getProperty(whatever, "").equals(TRUE);
	}
	
	/**
	 * A missing synchronous property reads as false; case is ignored here, unlike in selected.
	 */
	private boolean isSynchronous(PropertyCollectionMap parentProperties){
		final String sync = parentProperties.getProperty("synchronous", "false");
		return TRUE.equalsIgnoreCase(sync);
	}

	@Override
	public String getId(PropertyCollectionMap properties,
			PropertyCollectionMap parentProperties, String subfield) {
		// Even with the flag set, a synchronous parent gives the empty string, so no profile
		// collection is named.
		if(selected(properties, useAsyncThreadingProfile) && !isSynchronous(parentProperties)){
			return asyncThreadingProfileId + suffix;
		}
		return "";
	}

	@Override
	public PropertyCollection adjust(List<PropertyCollection> id, String subfield) {
		for(PropertyCollection propertyCollection : id){
			if(propertyCollection.getName().startsWith(asyncThreadingProfileId)){
				// Any matching collection is flagged, whatever it holds; the flag is appended to
				// the passed collection itself.
				propertyCollection.getProperties().add(createProperty(useAsyncThreadingProfile, TRUE));
				return propertyCollection;
			}
		}
		
        PropertyCollection pc2 = new PropertyCollection();
        pc2.getProperties().add(createProperty(defaultAsyncThreadingProfile, TRUE));
        return pc2;
	}

    private Property createProperty(String name, String value) {
        Property p1 = new Property();
        p1.setName(name);
        p1.setValue(value);
        return p1;
    }

	@Override
	public String convertModelToXML(String value) {
		return null;
	}

	@Override
	public String convertXMLToModel(String value) {
		return null;
	}
}
