/*
 * Converts the revocation-check choice between boolean editor flags and the TLS element that
 * represents it. getId turns a flag set to true into the element key. adjust does the reverse by
 * tagging the first matching collection with its flag, and falls back to the disable flag when no
 * element matches. The string conversion methods return null.
 */
package org.mule.tooling.rest.consumer.editor.global;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

public class RevocationCheckValuePersistence extends AbstractValuePersistence {

    private static final String STANDARD_REVOCATION_CHECK = "standardRevocationCheck";
    private static final String FILE_REVOCATION_CHECK = "fileRevocationCheck";
    private static final String OCS_REVOCATION_CHECK = "OCSPProviderRevocationCheck";
    private static final String DISABLE_REVOCATION_CHECK = "disableRevocationCheck";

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
        // Flags are tested in the order standard, file, then OCSP, so if several are true the
        // earlier one wins. For example, fileRevocationCheck set to true on its own yields the
        // crl-file key.
        if (selected(properties, STANDARD_REVOCATION_CHECK)) {
            return "@http://www.garletia.org/schema/mule/tls/standard-revocation-check;1";
        }
        if (selected(properties, FILE_REVOCATION_CHECK)) {
            return "@http://www.garletia.org/schema/mule/tls/crl-file;1";
        }
        if (selected(properties, OCS_REVOCATION_CHECK)) {
            return "@http://www.garletia.org/schema/mule/tls/custom-ocsp-responder;1";
        }
        // The disable flag is never consulted here; null results whenever none of the other three
        // flags is true.
        return null;
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> collections, String nodeName) {
        for (Iterator<PropertyCollection> iterator = collections.iterator(); iterator.hasNext(); ) {

            final PropertyCollection propertyCollection = iterator.next();

            // Collections are scanned in list order, and the first one that starts with any of the
            // three keys decides, even if a later one matches a different key.
            if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/tls/standard-revocation-check;1")) {
                propertyCollection.getProperties().add(createProperty(STANDARD_REVOCATION_CHECK, "true"));
                return propertyCollection;
            } else if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/tls/crl-file;1")) {
                propertyCollection.getProperties().add(createProperty(FILE_REVOCATION_CHECK, "true"));
                return propertyCollection;
            } else if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/tls/custom-ocsp-responder;1")) {
                propertyCollection.getProperties().add(createProperty(OCS_REVOCATION_CHECK, "true"));
                return propertyCollection;
            }

        }
        // With no matching element, a new collection is returned carrying only the disable flag
        // set to true.
        final PropertyCollection propertyCollection = new PropertyCollection();
        propertyCollection.getProperties().add(createProperty(DISABLE_REVOCATION_CHECK, "true"));
        return propertyCollection;
    }

    boolean selected(PropertyCollectionMap properties, String eleemntName) {
        // A missing property defaults to the empty string, so an absent flag, or any value other
        // than exactly lowercase true, counts as unselected.
        return properties.getProperty(eleemntName, "").equals("true");
    }

    private Property createProperty(String name, String value) {
        final Property property = new Property();
        property.setName(name);
        property.setValue(value);
        return property;
    }
}
