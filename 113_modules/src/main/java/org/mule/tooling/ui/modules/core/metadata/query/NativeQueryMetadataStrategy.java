/*
 * Metadata strategy for nodes holding a native query. It locates the query text in the node's new
 * properties: the attribute is named "query" unless an auxiliary property "queryAttributeName"
 * names another one. If that text is non-blank, the work goes to `DefaultMetadataStrategy(true)`.
 * Otherwise it only logs a warning.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.AbstractMetadataStrategy;
import org.mule.tooling.ui.modules.core.metadata.DefaultMetadataStrategy;

public class NativeQueryMetadataStrategy extends AbstractMetadataStrategy {

    public static final String ATTRIBUTE_KEY_RETURN_TYPE_ID = "returnTypeId";
    public static final String STRATEGY_ID = "native-metadata-strategy";
    public static final String QUERY_ATTRIBUTE_NAME = "query-attribute-name";

    @Override
    public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties, IMuleProject muleProject, MuleConfiguration muleConfiguration) {
        IReadOnlyPropertyCollection newProperties = nodeWithNewProperties.getProperties();
        String attributeName = "query";
        // An auxiliary property, when present, overrides the default attribute name. For example,
        // a value "statement" makes the query text come from the "statement" property.
        IReadOnlyProperty auxiliaryAttributeNameProperty = PropertiesUtils.findAuxiliaryPropertyByName(newProperties, "queryAttributeName");

        if (auxiliaryAttributeNameProperty != null) {
            attributeName = auxiliaryAttributeNameProperty.getValue();
        }
        IReadOnlyProperty queryProperty = PropertiesUtils.findPropertyByName(newProperties, attributeName);

        // A missing property is treated like an empty query.
        String query = (queryProperty != null ? queryProperty.getValue() : null);

        // Blank means null, empty or whitespace only; each of these skips the metadata request.
        if (StringUtils.isNotBlank(query)) {
            return new DefaultMetadataStrategy(true).getMetadata(oldProperties, nodeWithNewProperties, muleProject, muleConfiguration);
        }
        MuleCorePlugin.logWarning("Dsql query does not start" + " with dsql:");
        // Returns true even when no metadata was fetched.
        return true;
    }

    public String getId() {
        return NativeQueryMetadataStrategy.STRATEGY_ID;
    }

}
