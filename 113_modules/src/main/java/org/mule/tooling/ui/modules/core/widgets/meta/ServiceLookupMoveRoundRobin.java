/*
 * Moves the serviceRoundRobin flag between a node's own properties and its nested lookup
 * collection. On load it reads the flag from the nested service, contract or consumer lookup
 * collection and copies it to the node. After save it writes the node's value back into the nested
 * collection. Both directions act only when a Mule project is open and its server definition
 * compares to "3.4.0" as zero or less. onSave does nothing, so the copy relies on afterSave being
 * called once the nested collections exist.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class ServiceLookupMoveRoundRobin implements AttributesPersistenceTransformer, AfterSaveCorrection

{
    /**
     * Each prefix is matched by PropertiesUtils.findCollectionKey against the keys of the nested
     * property collections.
     */
    final String slPrefix = "@http://www.garletia.org/schema/mule/service-registry/service-lookup;";
    final String slolderPrefix = "@http://www.garletia.org/schema/mule/service-registry/service-lookup-for-older-version;";
    final String sclPrefix = "@http://www.garletia.org/schema/mule/service-registry/service-contract-lookup;";
    final String scklPrefix = "@http://www.garletia.org/schema/mule/service-registry/service-consumer-lookup;";

    final String propertyName = "serviceRoundRobin";

    @Override
    public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {
        // handled in afterSave
    }

    @Override
    public void afterSave(IMessageFlowNode node, PropertyCollectionMap props) {
        // The flag defaults to "false" when the node has no value for it.
        String propertyValue = props.getProperty(propertyName, "false");
        IMuleProject currentMuleProject = MuleCorePlugin.getDesignContext().getMuleProject();
        boolean isRoundRobinPresent = currentMuleProject != null
                && currentMuleProject.getServerDefinition().compareVersionTo("3.4.0") <= 0;

        if (isRoundRobinPresent) {
            // Re-adding the value to the node keeps it on the node after save.
            props.addProperty(propertyName, propertyValue);
        }

        String sl = PropertiesUtils.findCollectionKey(props, slPrefix);
        String slOld = PropertiesUtils.findCollectionKey(props, slolderPrefix);
        String scl = PropertiesUtils.findCollectionKey(props, sclPrefix);
        String sckl = PropertiesUtils.findCollectionKey(props, scklPrefix);

        // The checks below overwrite one another, so the last non-null key wins: older-version
        // lookup, then consumer lookup, then contract lookup, then service lookup. For example,
        // with both sl and sckl present, the consumer collection gets the flag.
        PropertyCollectionMap collection = null;
        if (sl != null) {
            collection = props.getPropertyCollections().get(sl);
        }
        if (scl != null) {
            collection = props.getPropertyCollections().get(scl);
        }
        if (sckl != null) {
            collection = props.getPropertyCollections().get(sckl);
        }
        if (slOld != null) {
            collection = props.getPropertyCollections().get(slOld);
        }

        if (collection != null && isRoundRobinPresent) {
            collection.addProperty(propertyName, propertyValue);
        }

    }

    @Override
    public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
        // The older-version prefix is not searched here; only these three collection kinds feed
        // the loaded value.
        String sl = PropertiesUtils.findCollectionKey(props, slPrefix);
        String scl = PropertiesUtils.findCollectionKey(props, sclPrefix);
        String sckl = PropertiesUtils.findCollectionKey(props, scklPrefix);

        String propertyValue = "false";

        // Unlike afterSave, the first match wins: service lookup, then contract, then consumer.
        PropertyCollectionMap innerMap = null;
        if (sl != null) {
            innerMap = props.getPropertyCollections().get(sl);
        } else if (scl != null) {
            innerMap = props.getPropertyCollections().get(scl);
        } else if (sckl != null) {
            innerMap = props.getPropertyCollections().get(sckl);
        }

        if (innerMap != null) {
            // A missing collection or a missing property both leave "false".
            propertyValue = innerMap.getProperty(propertyName, "false");
        }

        IMuleProject currentMuleProject = MuleCorePlugin.getDesignContext().getMuleProject();
        boolean isRoundRobinPresent = currentMuleProject != null
                && currentMuleProject.getServerDefinition().compareVersionTo("3.4.0") <= 0;
        
        
        // On servers that fail the version check, the flag never reaches the node, so it is not
        // edited there.
        if(isRoundRobinPresent){
            props.addProperty(propertyName, propertyValue);
        }
    }
}
