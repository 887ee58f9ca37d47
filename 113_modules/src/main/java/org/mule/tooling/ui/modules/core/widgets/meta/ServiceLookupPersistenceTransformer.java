/*
 * Sets a lookupType property on a node when it is loaded, based on which nested lookup collection
 * it holds. A contract lookup gives "contract-id" and a consumer lookup gives "consumer-key". With
 * neither, the value is "service". onSave does nothing.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class ServiceLookupPersistenceTransformer implements AttributesPersistenceTransformer

{

    final String slPrefix = "@http://www.garletia.org/schema/mule/service-registry/service-lookup;";
    final String sclPrefix = "@http://www.garletia.org/schema/mule/service-registry/service-contract-lookup;";
    final String scklPrefix = "@http://www.garletia.org/schema/mule/service-registry/service-consumer-lookup;";


    @Override
    public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {
    }

    @Override
    public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
        // The contract lookup is checked first and returns at once, so it wins when a consumer
        // lookup is also present.
        String serviceContractLookup = PropertiesUtils.findCollectionKey(props, sclPrefix);
        if (serviceContractLookup != null) {
           
            props.addProperty("lookupType", "contract-id");
            return;
        }

        String serviceConsumerKeyLookup = PropertiesUtils.findCollectionKey(props, scklPrefix);
        if (serviceConsumerKeyLookup != null) {
           
            props.addProperty("lookupType", "consumer-key");
        } else {
            
            // This is also the result when no lookup collection exists at all, so lookupType is
            // always set after load.
            props.addProperty("lookupType", "service");
        }
    }

}
