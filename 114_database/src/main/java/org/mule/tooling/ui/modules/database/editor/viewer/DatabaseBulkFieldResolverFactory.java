/*
 * Supplies field resolution for autocompleting the payload of a database operation in bulk mode.
 * createResolverForString filters on the field name, the node's type and its bulkMode property.
 * Only when all three pass does createDatabaseBulkPayloadResolver build a tree of the whole Mule
 * configuration, find the node in it and read the metadata flowing into it. If that incoming
 * payload is a list, completion follows the list's element model; every other path returns null,
 * so this factory offers no resolver.
 */
package org.mule.tooling.ui.modules.database.editor.viewer;

import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolverFactory;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MetadataModelFieldResolver;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class DatabaseBulkFieldResolverFactory implements FieldResolverFactory {


    /**
     * The test is a suffix match, so "message.payload" and a bare "payload" both qualify while
     * "payload.id" does not. The node is taken from the configuration read through the reference
     * at call time.
     */
    @Override
    public FieldResolver createResolverForString(String fieldName, IObjectRef<AutocompleteConfiguration> configurationRef) {
        if (fieldName.endsWith("payload")) {
            AutocompleteConfiguration parameters = configurationRef.get();
            MessageFlowNode messageFlowNode = parameters.getNode();
            if (isDatabaseOperation(messageFlowNode)) {
                if (isBulkMode(messageFlowNode)) {
                    return createDatabaseBulkPayloadResolver(messageFlowNode, parameters, configurationRef);
                }
            }
        }
        return null;
    }

    /**
     * The configuration tree is rebuilt on every call, because the node's place in the flow
     * decides what metadata reaches it. For a list payload, the returned resolver offers the
     * fields of one element rather than those of the list itself.
     */
    private FieldResolver createDatabaseBulkPayloadResolver(MessageFlowNode messageFlowNode, AutocompleteConfiguration parameters, IObjectRef<AutocompleteConfiguration> configurationRef) {
        TreeMuleConfiguration treeConfiguration = new TreeMuleConfigurationGenerator().generateTreeConfiguration(parameters.getMuleConfiguration());
        IMessageProcessorNode<?> node = treeConfiguration.searchNodeForEntity(messageFlowNode);
        ConnectorMetaData incomingMetadata = new MetadataPropagationManager().getIncomingMetadata(node, configurationRef.get().getProject());
        MetaDataModel payload = incomingMetadata.getMetadata().getPayload();
        // Any payload model that is not a list has no element model, so no resolver is produced.
        if (payload instanceof ListMetaDataModel) {
            ListMetaDataModel listMetadataModel = (ListMetaDataModel) payload;
            return new MetadataModelFieldResolver(configurationRef, listMetadataModel.getElementModel());
        }
        return null;
    }

    private boolean isDatabaseOperation(MessageFlowNode node) {
        // A node counts as a database operation when its type starts with a fixed namespace
        // prefix.
        return node.getType().startsWith("http://www.garletia.org/schema/mule/db");
    }

    private boolean isBulkMode(MessageFlowNode node) {
        PropertyCollection properties = node.getProperties();
        // A missing property, or any value other than "true" in any letter case (such as "yes" or
        // "1"), counts as not bulk.
        Property bulkModeProperty = properties.getProperty("bulkMode");
        if (bulkModeProperty != null) {
            if (Boolean.parseBoolean(bulkModeProperty.getValue())) {
                return true;
            }
        }
        return false;

    }
}
