/*
 * Converts the threading-profile choice between three boolean editor flags and the HTTP
 * threading-profile elements. getId maps the custom flag to the worker-threading-profile key and
 * the direct flag to the direct-threading-profile key. adjust tags the first matching stored
 * collection with its flag, and defaults to the default flag when none matches. The string
 * conversion methods return null.
 */
package org.mule.tooling.rest.consumer.editor.global;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

public class ThreadingProfileValuePersistence extends AbstractValuePersistence {

    private static final String DEFAULT_THREADING_PROFILE = "defaultThreadingProfile";
    private static final String CUSTOM_THREADING_PROFILE = "customThreadingProfile";
    private static final String DIRECT_THREADING_PROFILE = "directThreadingProfile";
    private static final String SUFFIX = "1";

    boolean selected(PropertyCollectionMap properties, String eleemntName) {
        // Only the exact value true selects; a missing property reads as the empty string.
        return properties.getProperty(eleemntName, "").equals("true");
    }

    @Override
    public String getId(PropertyCollectionMap properties, PropertyCollectionMap ownProperties, String nodeName) {
        // Custom is tested before direct, so with both set to true the worker profile wins. For
        // example, directThreadingProfile set to true on its own yields the direct key.
        if (selected(properties, CUSTOM_THREADING_PROFILE)) {
            return "@http://www.garletia.org/schema/mule/http/worker-threading-profile;" + SUFFIX;
        }
        if (selected(properties, DIRECT_THREADING_PROFILE)) {
            return "@http://www.garletia.org/schema/mule/http/direct-threading-profile;" + SUFFIX;
        }
        // The default flag has no element of its own, so no key is reported for it.
        return null;
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> collections, String nodeName) {
        for (Iterator<PropertyCollection> iterator = collections.iterator(); iterator.hasNext(); ) {

            final PropertyCollection propertyCollection = iterator.next();

            // Matching uses the key prefix up to the semicolon, so any suffix is accepted, and the
            // first match in list order decides.
            if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/http/worker-threading-profile;")) {
                propertyCollection.getProperties().add(createProperty(CUSTOM_THREADING_PROFILE, "true"));
                return propertyCollection;
            } else if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/http/direct-threading-profile;")) {
                propertyCollection.getProperties().add(createProperty(DIRECT_THREADING_PROFILE, "true"));
                return propertyCollection;
            }
        }
        // With no profile element, the result is a new collection holding only
        // defaultThreadingProfile set to true.
        final PropertyCollection propertyCollection = new PropertyCollection();
        propertyCollection.getProperties().add(createProperty(DEFAULT_THREADING_PROFILE, "true"));
        return propertyCollection;
    }

    private Property createProperty(String name, String value) {
        final Property property = new Property();
        property.setName(name);
        property.setValue(value);
        return property;
    }

    @Override
    public String convertModelToXML(String property) {
        return null;
    }

    @Override
    public String convertXMLToModel(String original) {
        return null;
    }
}
