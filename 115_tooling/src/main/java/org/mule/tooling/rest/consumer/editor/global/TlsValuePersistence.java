/*
 * Chooses and locates the nested TLS context collection for an editor group. getId returns a store
 * id from HttpMessageFlowNodeUtils.getStoreId only when the nested flag is set and the
 * include-nothing flag is not. adjust returns the first collection whose name starts with either
 * TLS context prefix, or a new empty PropertyCollection when none matches.
 */
package org.mule.tooling.rest.consumer.editor.global;

import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.HttpConstants;
import org.mule.tooling.rest.consumer.utils.HttpMessageFlowNodeUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

/**
 * Value persistence for the TLS Config Reference
 * 
 */
public final class TlsValuePersistence extends AbstractValuePersistence {

    public TlsValuePersistence() {
    }

    @Override
    public String getId(PropertyCollectionMap model, PropertyCollectionMap groupModel, String groupEditorId) {

        // If the include-nothing flag is true, it overrides the nested flag.
        if (groupModel.getBooleanProperty(HttpConstants.TLS_NONE_BE_ID, false)) {
            return null;
        } else if (groupModel.getBooleanProperty(HttpConstants.TLS_NESTED_BE_ID, false)) {
            return HttpMessageFlowNodeUtils.getStoreId(groupEditorId);
        }

        // The reference option also reaches this point, because a referenced context gets no
        // nested store id.
        return null;

    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> parentAItemsList, String id) {
        for (PropertyCollection parentAItem : parentAItemsList) {
            // The HTTP-listener TLS prefix is tested separately; the first match in list order is
            // returned.
            if (parentAItem.getName().startsWith(HttpConstants.TLS_STORE_ID_PREFIX) || 
                    parentAItem.getName().startsWith(HttpConstants.TLS_STORE_FOR_HTTP_LISTENER_ID_PREFIX)) {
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
