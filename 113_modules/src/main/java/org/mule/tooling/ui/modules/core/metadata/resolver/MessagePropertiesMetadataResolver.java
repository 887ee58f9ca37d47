/*
 * Models a transformer that adds, renames and deletes message properties within one scope. The
 * nested entries come from three element kinds, identified by the URIs below. Output is computed
 * forward: the incoming metadata is mutated in place by add, then delete, then rename, and
 * returned. Input is computed backward from the expected output. Every property that a rename or
 * delete entry names must exist at input, so it is added with the model found under the same name
 * in the expected output. The scope comes from the node's "scope" attribute and defaults to
 * OUTBOUND.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataProperties;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.INodeMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class MessagePropertiesMetadataResolver implements INodeMetadataResolver {

    private static final String HTTP_DELETE_MESSAGE_PROPERTY = "http://www.garletia.org/schema/mule/core/delete-message-property";
    private static final String HTTP_RENAME_MESSAGE_PROPERTY = "http://www.garletia.org/schema/mule/core/rename-message-property";
    private static final String HTTP_ADD_MESSAGE_PROPERTY = "http://www.garletia.org/schema/mule/core/add-message-property";

    /**
     * Maps the "scope" attribute values to metadata scopes. Any other value, including "inbound",
     * is absent here, so getScopeValue falls back to OUTBOUND.
     */
    private static final Map<String, MetaDataPropertyScope> scopesMap = new HashMap<String, MetaDataPropertyScope>();
    static {
        scopesMap.put("session", MetaDataPropertyScope.SESSION);
        scopesMap.put("invocation", MetaDataPropertyScope.FLOW);
        scopesMap.put("outbound", MetaDataPropertyScope.OUTBOUND);
    }

    /**
     * Reverse propagation. It starts from the metadata expected after this node, or from unknown
     * metadata if there is none, and adds the rename and delete keys to it. It returns that same
     * object, mutated.
     */
    @Override
    public ConnectorMetaData getInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {

        ConnectorMetaData outputMetadata = propagator.getExpectedOutputMetadata(node, project);
        if (outputMetadata == null) {
            outputMetadata = ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
        }
        MetaData metadata = outputMetadata.getMetadata();
        IMessageFlowNode propertiesTransformerNode = (IMessageFlowNode) node.getValue();
        MetaDataPropertyScope scopeValue = getScopeValue(propertiesTransformerNode);
        // The list returned for rename entries is extended in place with the delete entries, so
        // both kinds are handled by the one loop below.
        List<IReadOnlyPropertyCollection> expectedProperties = PropertiesUtils.getNestedElementProperties(propertiesTransformerNode,
                HTTP_RENAME_MESSAGE_PROPERTY);
        expectedProperties.addAll(PropertiesUtils.getNestedElementProperties(propertiesTransformerNode,
                HTTP_DELETE_MESSAGE_PROPERTY));
        // Every property this node adds carries this description naming the node. For a node named
        // "props" the text is: Property was defined by :'props'.
        DescriptionMetaDataProperty descriptionMetaDataProperty = new DescriptionMetaDataProperty("Property was defined by :'"
                + propertiesTransformerNode.getName() + "'");

        addInputProperties(metadata, scopeValue, expectedProperties, descriptionMetaDataProperty);

        return outputMetadata;
    }

    /**
     * For each entry, reads its "key" (or "" when the key is missing). It reuses the model of the
     * field with that name in the given scope, or uses an unknown model when the field or the
     * scope's properties are absent. Blank keys are dropped by addPropertyOutput.
     */
    private void addInputProperties(MetaData metadata, MetaDataPropertyScope scopeValue, List<IReadOnlyPropertyCollection> properties,
            DescriptionMetaDataProperty descriptionMetaDataProperty) {

        for (IReadOnlyPropertyCollection property : properties) {
            MetaDataModel metadataModel;
            // Re-read on each pass, because the previous iteration may have added to this scope.
            MetaDataProperties metaDataProperties = metadata.getProperties(scopeValue);
            String propertyNameValue = property.getProperty("key") != null ? property.getProperty("key").getValue() : "";
            if (metaDataProperties != null) {
                MetaDataField fieldToGetModel = metaDataProperties.getFieldByName(propertyNameValue);
                metadataModel = fieldToGetModel != null ? fieldToGetModel.getMetaDataModel() : new DefaultUnknownMetaDataModel();
            } else {
                metadataModel = new DefaultUnknownMetaDataModel();
            }

            addPropertyOutput(metadata, scopeValue, descriptionMetaDataProperty, metadataModel, propertyNameValue);
        }
    }

    /**
     * Forward propagation on the incoming metadata, mutated in place and returned. The order
     * matters. A key both added and deleted ends up absent because deletion runs second. A rename
     * whose old name was just deleted finds no field and gives the new name an unknown model.
     */
    @Override
    public ConnectorMetaData getOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
        ConnectorMetaData inputMetadata = propagator.getIncomingMetadata(node, project);
        if (inputMetadata == null) {
            inputMetadata = ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
        }
        MetaData metadata = inputMetadata.getMetadata();
        IMessageFlowNode propertiesTransformerNode = (IMessageFlowNode) node.getValue();
        MetaDataPropertyScope scopeValue = getScopeValue(propertiesTransformerNode);
        DescriptionMetaDataProperty descriptionMetaDataProperty = new DescriptionMetaDataProperty("Property was defined by :'"
                + propertiesTransformerNode.getName() + "'");

        addNewPropertiesToMetadata(metadata, propertiesTransformerNode, project, scopeValue, descriptionMetaDataProperty);
        removePropertiesFromMetadata(metadata, propertiesTransformerNode, scopeValue);
        renamePropertiesInMetadata(metadata, propertiesTransformerNode, scopeValue, descriptionMetaDataProperty);

        return inputMetadata;
    }

    /**
     * For each rename entry, the model under the old name ("key") is captured before that name is
     * removed, then re-added under the new name ("value"). Reversing these steps would always
     * yield an unknown model. With a blank new name, the old property is removed and nothing is
     * added.
     */
    private void renamePropertiesInMetadata(MetaData metadata, IMessageFlowNode propertiesTransformerNode,
            MetaDataPropertyScope scopeValue, DescriptionMetaDataProperty descriptionMetaDataProperty) {
        MetaDataModel oldModel;
        List<IReadOnlyPropertyCollection> renameProperties = PropertiesUtils.getNestedElementProperties(propertiesTransformerNode,
                HTTP_RENAME_MESSAGE_PROPERTY);
        for (IReadOnlyPropertyCollection renameProperty : renameProperties) {

            String propertyOldNameValue = renameProperty.getProperty("key") != null ? renameProperty.getProperty("key").getValue() : "";
            String newNamePropertyValue = renameProperty.getProperty("value") != null ? renameProperty.getProperty("value").getValue()
                    : "";
            MetaDataProperties properties = metadata.getProperties(scopeValue);
            if (properties != null) {
                MetaDataField fieldToGetModel = properties.getFieldByName(propertyOldNameValue);
                oldModel = fieldToGetModel != null ? fieldToGetModel.getMetaDataModel() : new DefaultUnknownMetaDataModel();
            } else {
                oldModel = new DefaultUnknownMetaDataModel();
            }

            // This is passed the raw key property, so an entry with no "key" attribute removes
            // nothing.
            removePropertyOutput(metadata, scopeValue, renameProperty.getProperty("key"), propertyOldNameValue);
            addPropertyOutput(metadata, scopeValue, descriptionMetaDataProperty, oldModel, newNamePropertyValue);
        }
    }

    private void removePropertiesFromMetadata(MetaData metadata, IMessageFlowNode propertiesTransformerNode, MetaDataPropertyScope scopeValue) {
        List<IReadOnlyPropertyCollection> removeProperties = PropertiesUtils.getNestedElementProperties(propertiesTransformerNode,
                HTTP_DELETE_MESSAGE_PROPERTY);
        for (IReadOnlyPropertyCollection removeProperty : removeProperties) {
            IReadOnlyProperty propertyNameProperty = removeProperty.getProperty("key");
            String namePropertyValue = propertyNameProperty != null ? propertyNameProperty.getValue() : "";

            removePropertyOutput(metadata, scopeValue, propertyNameProperty, namePropertyValue);
        }
    }

    /**
     * The type of each added property comes from evaluating its "value" expression through
     * AbstractSetPropertyMetadataResolver against the metadata as modified so far. An entry can
     * therefore see properties added by earlier entries in the list.
     */
    private void addNewPropertiesToMetadata(MetaData metadata, IMessageFlowNode propertiesTransformerNode, IMuleProject project,
            MetaDataPropertyScope scopeValue, DescriptionMetaDataProperty descriptionMetaDataProperty) {
        List<IReadOnlyPropertyCollection> addProperties = PropertiesUtils.getNestedElementProperties(propertiesTransformerNode,
                HTTP_ADD_MESSAGE_PROPERTY);
        for (IReadOnlyPropertyCollection addProperty : addProperties) {
            String value = addProperty.getProperty("value") != null ? addProperty.getProperty("value").getValue() : "";
            String namePropertyValue = addProperty.getProperty("key") != null ? addProperty.getProperty("key").getValue() : "";
            MetaDataModel resolve = AbstractSetPropertyMetadataResolver.getPropertyMetadataModel(project, metadata, value);
            addPropertyOutput(metadata, scopeValue, descriptionMetaDataProperty, resolve, namePropertyValue);
        }
    }

    /**
     * Null, empty and whitespace-only names are skipped silently. With a name of "  ", nothing is
     * added.
     */
    private void addPropertyOutput(MetaData metadata, MetaDataPropertyScope scopeValue,
            DescriptionMetaDataProperty descriptionMetaDataProperty, MetaDataModel metadataModel, String newNamePropertyValue) {
        if (newNamePropertyValue != null && !StringUtils.isBlank(newNamePropertyValue)) {
            metadata.addProperty(scopeValue, newNamePropertyValue, metadataModel,
                    new MetaDataFieldProperty[] { descriptionMetaDataProperty });
        }
    }

    /**
     * Removes only when the key attribute exists and its value is non-blank.
     */
    private void removePropertyOutput(MetaData metadata, MetaDataPropertyScope scopeValue, IReadOnlyProperty propertyOldNameProperty,
            String propertyOldNameValue) {
        if (propertyOldNameProperty != null && !StringUtils.isBlank(propertyOldNameValue)) {
            metadata.removeProperty(scopeValue, propertyOldNameValue);
        }
    }

    /**
     * A missing "scope" attribute, or a value not in scopesMap (such as "foo"), resolves to
     * OUTBOUND. "session" resolves to SESSION.
     */
    private MetaDataPropertyScope getScopeValue(IMessageFlowNode propertiesTransformerNode) {
        MetaDataPropertyScope metaDataPropertyScope = null;
        IReadOnlyProperty scopeProperty = propertiesTransformerNode.getProperties().getProperty("scope");
        if (scopeProperty != null) {
            String valueScope = scopeProperty.getValue();
            metaDataPropertyScope = scopesMap.get(valueScope);
        }
        return metaDataPropertyScope != null ? metaDataPropertyScope : MetaDataPropertyScope.OUTBOUND;
    }
}
