/*
 * Reads and rewrites the custom DataSense metadata attached to Mule flow components.
 * getPropagationMetadata asks the studio's DataSense resolver for propagation info about one
 * entity, and getTypesManager reaches the project's types manager. updateMetadata loads the
 * metadata definition configurations already stored for a component and replaces the one matching
 * the edited row. It then rebuilds the component's input and output enrichers from every row type
 * and persists them. The remaining helpers map tree node ids or category names to MessageRowType
 * values and turn a MetadataResult into a stored configuration.
 */
package org.mule.tooling.dfl.ui.datasense;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.enricher.MetadataEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataEventEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataOperationEnricher;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.metadata.datasense.DataSenseRequest;
import org.mule.tooling.metadata.datasense.DataSenseResponse;
import org.mule.tooling.model.messageflow.ComponentId;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.modules.core.api.metadata.IDataSenseResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionConfiguration;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

/**
 *
 * Helper for datasense metadata interactions
 */
public class MetadataHelper {

    /**
     * Get the propagation metadata 
     * for the given entity of the mule configuration
     */
    public static CompletableFuture<PropagationInfo> getPropagationMetadata(final IMuleProject project, final MuleConfiguration muleConfiguration, MessageFlowEntity muleFlowEntity) {
        // The path locates the entity inside the configuration so that the resolver can compute
        // the metadata that reaches that point of the flow.
        final MulePath pathFor = muleConfiguration.getPathFor(muleFlowEntity);
        // The request captures the current editing scope and is typed PROPAGATION, so the response
        // is expected to carry propagation info rather than another kind of result.
        final DataSenseRequest dataSenseRequest = new DataSenseRequest(project, EditingScope.getCurrent(), muleConfiguration, pathFor, DataSenseRequest.DataSenseRequestType.PROPAGATION);
        // Resolution is asynchronous; thenApply only narrows the finished response to its
        // PropagationInfo, and a failed resolution reaches callers as an exceptionally completed
        // future.
        return MuleCorePlugin.getStudioContext().get(IDataSenseResolver.class).resolveDataSense(dataSenseRequest).thenApply(DataSenseResponse::getPropagationInfo);
    }

    public static ITypesManager getTypesManager(final IMuleProject project) {
        // The types manager is reached through the project's MetadataTypesManager component, which
        // is cast from the generic project component lookup.
        return ((MetadataTypesManager) project.getProjectComponent(MetadataTypesManager.class)).getTypesManager();
    }

    /**
     * Retrieve Undefined as default metadata type if the variableName expected is not present in the context metadatatype
     */
    public static MetadataType getVariableMetadataType(MetadataEvent metaData, String variableName) {
        // Variables are modelled as one object type whose fields are the variable names, so a
        // variable lookup is a field lookup by name.
        return metaData.getVariables()
                .getFieldByName(variableName)
                .map(input -> input.getValue())
                .orElse(MetadataFactory.undefined());
    }
    
    /**
     * Build a MetadataEnricher from the given result and the previously stored configurations
     * and persist it
     */
    public static void updateMetadata(MessageRowType rowType, IMessageFlowNode muleFlowNode, IMuleProject project, Optional<String> propertyName, MetadataResult muleMetadataResult) {
        ComponentId componentId = ComponentId.from(muleFlowNode);
        // A node without a component id cannot be keyed in the types manager, so one is defined as
        // a property on the node first and the resulting id replaces the undefined one.
        if (componentId.isUndefined()) {
            PropertyCollectionMap props = muleFlowNode.getProperties().toPropertyCollectionMap();
            componentId = MetadataHelpers.defineComponentIdProperty(muleFlowNode, props, componentId);
        }
        ITypesManager typesManager = getTypesManager(project);
        // The enricher may be absent for a component that has no custom metadata yet;
        // loadConfigFrom receives the Optional as is.
        Optional<MetadataEnricher> maybeEnricher = typesManager.getEnricher(componentId);

        Map<MessageRowType, List<MetadataDefinitionConfiguration>> previousConfigsByRowType = Maps.newHashMap();
        // Configurations for all row types are loaded, not only the edited one, because the
        // enricher is later rebuilt as a whole; null or empty lists are left out of the map.
        for (MessageRowType previousRowType : MessageRowType.values()) {
            List<MetadataDefinitionConfiguration> configs = previousRowType.loadConfigFrom(maybeEnricher);
            if(configs!=null && !configs.isEmpty()){
            	previousConfigsByRowType.put(previousRowType, configs);	
            }
        }
        
        MetadataDefinitionConfiguration prevConf = null;
        // When the row type already has configurations, this is the same list instance held in the
        // map, so the removal and addition below change the map entry directly.
        List<MetadataDefinitionConfiguration> previousConfigs = previousConfigsByRowType.get(rowType)!=null?previousConfigsByRowType.get(rowType):Lists.newArrayList();
        for (MetadataDefinitionConfiguration metadataDefinitionConfiguration : previousConfigs) {
            // Payload and attributes rows hold one configuration each and match by the row type's
            // id. Variable rows match by variable name. For example, editing INPUT_VARIABLES with
            // propertyName "foo" replaces the "foo" configuration and keeps a "bar" one. When
            // several match, the last one wins.
            if ((MessageRowType.INPUT_PAYLOAD == rowType || MessageRowType.INPUT_ATTRIBUTES ==rowType
	                    || MessageRowType.OUTPUT_PAYLOAD ==rowType || MessageRowType.OUTPUT_ATTRIBUTES ==rowType) && metadataDefinitionConfiguration.getId().equals(rowType.getId())) {
                prevConf = metadataDefinitionConfiguration;
            }
            else if((MessageRowType.INPUT_VARIABLES == rowType || MessageRowType.OUTPUT_VARIABLES == rowType) && propertyName.isPresent() && metadataDefinitionConfiguration.getVariableName().equals(propertyName.get())){
                prevConf = metadataDefinitionConfiguration;
            }
        }
        // Removing the matched configuration makes the new one a replacement rather than a
        // duplicate entry for the same slot or variable.
        if (prevConf != null) {
            previousConfigs.remove(prevConf);
        }
        MetadataEventEnricher inputEnricher = new MetadataEventEnricher();
        MetadataEventEnricher outputEnricher = new MetadataEventEnricher();
        
        // The new configuration is appended last. The put is needed when the row type had no
        // stored list and a fresh one was created.
        MetadataDefinitionConfiguration newConfig = createConfig(muleMetadataResult, propertyName);
        previousConfigs.add(newConfig);
        previousConfigsByRowType.put(rowType, previousConfigs);
        
        // Each row type writes its configurations into the same pair of event enrichers, so the
        // enricher built below reflects all row types and not just the edited one.
        for (Map.Entry<MessageRowType, List<MetadataDefinitionConfiguration>> configsByRowType : previousConfigsByRowType.entrySet()) {

            MessageRowType currentRowType = configsByRowType.getKey();

            List<MetadataDefinitionConfiguration> configs = configsByRowType.getValue();

            currentRowType.processMetadataDefinitionConfig(configs,inputEnricher,outputEnricher);

        }

        // The rebuilt enricher is keyed by the component id and carries an empty operation
        // enricher; persistCustomTypes is called afterwards so that the update is saved.
        typesManager.enrich(new MetadataEnricher(componentId, inputEnricher, outputEnricher, new MetadataOperationEnricher()));
        typesManager.persistCustomTypes();
    }
    
    public static boolean isPropertyHeader(GraphicalTreeNode<?> graphicalTreeNode) {
        String id = graphicalTreeNode.getId();
        // Only the "vars" and "attributes" node ids count as property headers; every other id,
        // including "payload", returns false.
        if (!"vars".equals(id) && !"attributes".equals(id)) {
            return false;
        }
        return true;
    }


    public static Optional<MessageRowType> getCurrentMessageRowType(GraphicalTreeNode<?> graphicalTreeNode) {
        String nodeId = graphicalTreeNode.getId();
        Optional<MessageRowType> currentRowType = Optional.empty();
        // Tree nodes map only to input row types here: "attributes" and "vars" give a value, and
        // any other id gives an empty Optional.
        if ("attributes".equals(nodeId)) {
            currentRowType = Optional.of(MessageRowType.INPUT_ATTRIBUTES);
        } else if ("vars".equals(nodeId)) {
            currentRowType = Optional.of(MessageRowType.INPUT_VARIABLES);
        }
        return currentRowType;
    }

    public static Optional<MessageRowType> getCurrentOutputMessageRowType(String category) {
        Optional<MessageRowType> currentRowType = Optional.empty();
        // A switch on a String throws NullPointerException for a null category; unknown categories
        // fall through and leave the result empty.
        switch (category) {
            case "payload":
                currentRowType = Optional.of(MessageRowType.OUTPUT_PAYLOAD);
                break;
            case "attributes":
                currentRowType = Optional.of(MessageRowType.OUTPUT_ATTRIBUTES);
                break;
            case "vars":
                currentRowType = Optional.of(MessageRowType.OUTPUT_VARIABLES);
                break;
        }
        return currentRowType;
    }

    public static MetadataDefinitionConfiguration createConfig(MetadataResult muleMetadataResult, Optional<String> propertyName) {
        MetadataDefinitionConfiguration configuration = new MetadataDefinitionConfiguration();
        configuration.setKey(muleMetadataResult.getKey());
        // The variable name is set only for variable rows, where propertyName carries it;
        // otherwise the configuration keeps no variable name.
        if(propertyName.isPresent()){
            configuration.setVariableName(propertyName.get());
        }
        configuration.setCollection(muleMetadataResult.isCollection());
        configuration.setModule(muleMetadataResult.getModule());
        configuration.setCollection(muleMetadataResult.isCollection());

        return configuration;
    }

}
