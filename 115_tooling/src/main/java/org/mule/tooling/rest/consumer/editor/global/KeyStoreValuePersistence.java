/*
 * Chooses and locates the stored key-store collection for a TLS editor group. getId reads two
 * boolean flags from the group model: "not use" gives null, "use" gives a store id derived by
 * HttpMessageFlowNodeUtils.getStoreId from the group editor id, and neither flag gives null.
 * adjust returns the first collection whose name starts with either key-store prefix, or a new
 * empty PropertyCollection.
 */
package org.mule.tooling.rest.consumer.editor.global;

import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.HttpConstants;
import org.mule.tooling.rest.consumer.utils.HttpMessageFlowNodeUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

/**
 * Value persistence for the TLS key store
 * 
 */
public class KeyStoreValuePersistence extends AbstractValuePersistence {

    public KeyStoreValuePersistence() {
    }

    @Override
    public String getId(PropertyCollectionMap model, PropertyCollectionMap groupModel, String groupEditorId) {

        // If both flags are true, this check runs first and the result is null.
        if (groupModel.getBooleanProperty(HttpConstants.NON_KEY_STORE_ID, false)) {
            return null;
        } else if (groupModel.getBooleanProperty(HttpConstants.USE_KEY_STORE_ID, false)) {
            return HttpMessageFlowNodeUtils.getStoreId(groupEditorId);
        }

        return null;

    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> parentAItemsList, String id) {
        for (PropertyCollection parentAItem : parentAItemsList) {
            // The listener prefix needs its own test because the plain key-store prefix does not
            // match it; the first match in list order wins.
            if (parentAItem.getName().startsWith(HttpConstants.KEY_STORE_ID) || 
                    parentAItem.getName().startsWith(HttpConstants.KEY_STORE_FOR_HTTP_LISTENER_ID)) {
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
