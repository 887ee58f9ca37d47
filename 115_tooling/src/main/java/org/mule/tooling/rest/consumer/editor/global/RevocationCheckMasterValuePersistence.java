/*
 * Maps the TLS revocation-check group between editor state and the stored model. getId reports the
 * group's element key whenever the revocation-check element or any of its three variant elements
 * is present. adjust picks the matching collection back out of a list and marks it with
 * revocation-check set to true. The two string conversion methods return null.
 */
package org.mule.tooling.rest.consumer.editor.global;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

public class RevocationCheckMasterValuePersistence extends AbstractValuePersistence {

    private static final String SUFFIX = "1";

    @Override
    public String convertModelToXML(String property) {
        return null;
    }

    @Override
    public String convertXMLToModel(String original) {
        return null;
    }

    @Override
    public String getId(PropertyCollectionMap properties, PropertyCollectionMap ownProperties, String nodeName) {
        // This check looks up the key without the 1 suffix, while the three below use suffixed
        // keys. All four return the same suffixed group key.
        if (selected(properties, "@http://www.garletia.org/schema/mule/tls/revocation-check;")) {
            return "@http://www.garletia.org/schema/mule/tls/revocation-check;" + SUFFIX;
        }
        if (selected(properties, "@http://www.garletia.org/schema/mule/tls/standard-revocation-check;" + SUFFIX)) {
            return "@http://www.garletia.org/schema/mule/tls/revocation-check;" + SUFFIX;
        }
        if (selected(properties, "@http://www.garletia.org/schema/mule/tls/crl-file;" + SUFFIX)) {
            return "@http://www.garletia.org/schema/mule/tls/revocation-check;" + SUFFIX;
        }
        if (selected(properties, "@http://www.garletia.org/schema/mule/tls/custom-ocsp-responder;" + SUFFIX)) {
            return "@http://www.garletia.org/schema/mule/tls/revocation-check;" + SUFFIX;
        }
        // Returns null when none of the four elements is present.
        return null;
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> collections, String nodeName) {
        for (Iterator<PropertyCollection> iterator = collections.iterator(); iterator.hasNext(); ) {

            final PropertyCollection propertyCollection = iterator.next();

            // The first collection in list order whose name starts with the group prefix wins,
            // whatever suffix follows it.
            if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/tls/revocation-check;")) {
                propertyCollection.getProperties().add(createProperty("revocation-check", "true"));
                return propertyCollection;
            }
        }

        // With no match, an empty collection is returned rather than null.
        return new PropertyCollection();
    }

    /**
     * A nested collection being present under the name is enough; its contents are not inspected.
     */
    boolean selected(PropertyCollectionMap properties, String eleemntName) {
        return properties.getPropertyCollectionMap(eleemntName) != null;
    }

    private Property createProperty(String name, String value) {
        final Property property = new Property();
        property.setName(name);
        property.setValue(value);
        return property;
    }
}
