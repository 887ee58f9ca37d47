/*
 * Stores status-code settings as a child property collection whose id comes from
 * HttpMessageFlowNodeUtils.getStoreId. The store is created only when a non-blank "values"
 * property is present, and it is read back by matching the "@<id>;" name prefix. The model/XML
 * conversions return null.
 */
package org.mule.tooling.rest.consumer.editor;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.utils.HttpMessageFlowNodeUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

public class StatusCodeValuePersistence extends AbstractValuePersistence {

    @Override
    public String getId(final PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
        // A missing "values" property defaults to the empty string, so a missing value is handled
        // the same way as a blank one.
        if (StringUtils.isNotBlank(newProperties.getProperty("values", ""))) {
            return HttpMessageFlowNodeUtils.getStoreId(id);
        } else {
            return null; //don't create the store
        }
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> definitions, String id) {
        // The trailing ";" limits matches to names of the form "@<id>;…". The first match wins,
        // and with no match a new empty collection is returned instead of null.
        String prefix = "@" + id + ";";
        for (PropertyCollection collection : definitions) {
            String propertyName = collection.getName();
            if (propertyName.startsWith(prefix)) {
                return collection;
            }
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
