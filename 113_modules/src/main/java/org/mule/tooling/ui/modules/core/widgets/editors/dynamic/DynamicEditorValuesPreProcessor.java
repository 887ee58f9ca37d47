/*
 * Chooses which stored child collection feeds a dynamic editor and what key a newly saved one
 * gets. Both choices are keyed on the marker property named by DynamicEditorUtils.getId(id), which
 * the persistence transformer writes into the selected child.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.dynamic;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IValueConverter;
import org.mule.tooling.ui.modules.core.widgets.meta.INestedElementChooser;

public class DynamicEditorValuesPreProcessor  implements IValueConverter, INestedElementChooser {

    @Override
    public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
        // The marker's value is the selected definition id. A missing or blank marker yields a
        // null store id.
        String editorId = newProperties.getProperty(DynamicEditorUtils.getId(id), "");
        return getStoreId(editorId);
    }

	private String getStoreId(String nodeId) {
        String storeId = null;
        if (StringUtils.isNotBlank(nodeId)) {
            // Example: editorId "a" gives "@a;" followed by a random double, so repeated calls
            // give different keys.
            storeId = '@' + nodeId + ";" + Math.random();
        }
        return storeId;
    }


    @Override
    public PropertyCollection adjust(List<PropertyCollection> definitions, String id) {
        for (PropertyCollection propertyCollection : definitions) {
            // Erased collections are skipped, and the first one carrying the marker, with any
            // value, is returned. With none found, an empty collection is returned.
            if (!propertyCollection.isErased() && propertyCollection.getProperty(DynamicEditorUtils.getId(id)) != null) {
                return propertyCollection;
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
