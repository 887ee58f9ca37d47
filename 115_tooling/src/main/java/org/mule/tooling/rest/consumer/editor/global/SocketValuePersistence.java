/*
 * Persists the nested socket properties of an HTTP configuration. getId gives a storage key
 * derived from the node name as soon as any socket property is set. adjust hands back the stored
 * nested-socket-properties collection unchanged, and the string conversion methods return null.
 */
package org.mule.tooling.rest.consumer.editor.global;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.utils.HttpMessageFlowNodeUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

public final class SocketValuePersistence extends AbstractValuePersistence {

    @Override
    public String getId(PropertyCollectionMap properties, PropertyCollectionMap ownProperties, String nodeName) {
        // An empty property map yields null, so untouched socket settings get no key.
        if (!properties.getPropertiesMap().isEmpty()) {
            return HttpMessageFlowNodeUtils.getStoreId(nodeName);
        } else {
            return null;
        }
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> collections, String nodeName) {
        for (Iterator<PropertyCollection> iterator = collections.iterator(); iterator.hasNext(); ) {
            final PropertyCollection propertyCollection = iterator.next();

            // No marker property is added here. The first collection with this prefix is returned
            // as it is; otherwise an empty collection is returned.
            if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/tcp/nested-socket-properties;")) {
                return propertyCollection;
            }
        }
        return new PropertyCollection();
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
