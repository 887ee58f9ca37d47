/*
 * Chooses and locates the trust-store collection for a TLS editor group. getId reads the "not use"
 * and "use" trust-store flags from the group model, both defaulting to false. Only "use" without
 * "not use" yields a store id from HttpMessageFlowNodeUtils.getStoreId. adjust returns the first
 * collection whose name starts with TRUST_STORE_ID, or a new empty PropertyCollection.
 */
package org.mule.tooling.rest.consumer.editor.global;

import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.HttpConstants;
import org.mule.tooling.rest.consumer.utils.HttpMessageFlowNodeUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

/**
 * Value persistence for the TLS trust store
 * 
 */
public class TrustStoreValuePersistence extends AbstractValuePersistence {

    public TrustStoreValuePersistence() {
    }

    @Override
    public String getId(PropertyCollectionMap model, PropertyCollectionMap groupModel, String groupEditorId) {

        // This flag is checked first, so if both flags are true the result is null.
        if (groupModel.getBooleanProperty(HttpConstants.NON_TRUST_STORE_ID, false)) {
            return null;
        } else if (groupModel.getBooleanProperty(HttpConstants.USE_TRUST_STORE_ID, false)) {
            return HttpMessageFlowNodeUtils.getStoreId(groupEditorId);
        }

        return null;

    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> parentAItemsList, String id) {
        for (PropertyCollection parentAItem : parentAItemsList) {
            // There is a single trust-store prefix, with no separate listener variant as in the
            // key-store case.
            if (parentAItem.getName().startsWith(HttpConstants.TRUST_STORE_ID)) {
                return parentAItem;
            }
        }

        return new PropertyCollection();
    }

    @Override
    public String convertModelToXML(String source) {
        return null;
    }

    @Override
    public String convertXMLToModel(String source) {
        return null;
    }
}
