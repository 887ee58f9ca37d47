/*
 * Does the same as the nested lookup chooser for current versions, but maps the "service"
 * lookupType to the older-versions service-lookup element. The contract and consumer-key ids are
 * the same. lookupType is cleared after use. adjust takes the first definition, or a new empty
 * collection.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class ServiceLookupValuePersistenceForOlderVersions extends AbstractValuePersistence implements INestedElementChooserByParent

{

    private static final String serviceLookup = "@http://www.garletia.org/schema/mule/service-registry/service-lookup-for-older-versions;1";
    private static final String contractLookup = "@http://www.garletia.org/schema/mule/service-registry/service-contract-lookup;1";
    private static final String consumerKeyLookup = "@http://www.garletia.org/schema/mule/service-registry/service-consumer-lookup;1";

    @Override
    public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
        // An absent lookupType reads as "service" and selects the older-versions element.
        String lookupType = parentProperties.getProperty("lookupType", "service");
        String result = null;
        if (lookupType.equals("service")) {
            result = serviceLookup;
        } else if (lookupType.equals("contract-id")) {
            result = contractLookup;
        } else {
            result = consumerKeyLookup;
        }

        // Resetting lookupType to null after reading keeps it from staying on the parent with the
        // nested element.
        parentProperties.addProperty("lookupType", (String) null);
        return result;
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> defs, String id) {
        // The id argument is not consulted; the first definition is taken as is.
        if (!defs.isEmpty()) {
            return defs.get(0);
        }
        return new PropertyCollection();
    }

    @Override
    public String convertModelToXML(String model) {
        return null;
    }

    @Override
    public String convertXMLToModel(String xml) {
        return null;
    }

}
