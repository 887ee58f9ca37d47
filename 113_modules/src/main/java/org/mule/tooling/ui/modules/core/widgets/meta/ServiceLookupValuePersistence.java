/*
 * Chooses the id of the nested lookup element from the parent's lookupType, then clears that
 * property. adjust takes the first definition offered, or an empty collection when there are none.
 * Both conversion methods return null.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class ServiceLookupValuePersistence extends AbstractValuePersistence implements INestedElementChooserByParent

{

    private static final String serviceLookup = "@http://www.garletia.org/schema/mule/service-registry/service-lookup;1";
    private static final String contractLookup = "@http://www.garletia.org/schema/mule/service-registry/service-contract-lookup;1";
    private static final String consumerKeyLookup = "@http://www.garletia.org/schema/mule/service-registry/service-consumer-lookup;1";

    @Override
    public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
        // An absent lookupType reads as "service".
        String lookupType = parentProperties.getProperty("lookupType", "service");
        String result = null;
        if (lookupType.equals("service")) {
            result = serviceLookup;
        } else if (lookupType.equals("contract-id")) {
            result = contractLookup;
        } else {
            result = consumerKeyLookup;
        }

        // lookupType is reset to null after it is read, so the nested id is the only place the
        // choice is recorded.
        parentProperties.addProperty("lookupType", (String) null);
        return result;
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> defs, String id) {
        // Only the first definition is used; the id argument is ignored.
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
