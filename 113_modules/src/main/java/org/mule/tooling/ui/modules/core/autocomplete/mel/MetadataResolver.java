/*
 * Looks up the metadata of the Mule event that reaches the currently edited message flow node, and
 * exposes its payload, variables and attributes types. Each accessor runs a full lookup through
 * resolveMetadataEvent, so calling all three sends three DataSense requests. A missing
 * configuration or Mule configuration, an interrupted lookup, or a failed lookup gives null.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.ToolingPropagationInfo;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.metadata.datasense.DataSenseRequest;
import org.mule.tooling.metadata.datasense.DataSenseResponse;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.modules.core.api.metadata.IDataSenseResolver;

public class MetadataResolver {
    /**
     * May be null or hold null; both cases mean there is nothing to resolve.
     */
    private IObjectRef<EvaluatorExtensionConfiguration> configurationRef;

    public MetadataResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
        this.configurationRef = configurationRef;
    }

    public MetadataType resolvePayload() {
        MetadataEvent metadataEvent = resolveMetadataEvent();
        return metadataEvent == null ? null : metadataEvent.getPayload();
    }

    public ObjectType resolveVariables() {
        MetadataEvent metadataEvent = resolveMetadataEvent();
        return metadataEvent == null ? null : metadataEvent.getVariables();
    }

    public MetadataType resolveAttributes() {
        MetadataEvent metadataEvent = resolveMetadataEvent();
        return metadataEvent == null ? null : metadataEvent.getAttributes();
    }


    private MetadataEvent resolveMetadataEvent() {
        if(configurationRef != null && configurationRef.get() != null){
            MuleConfiguration muleConfiguration = configurationRef.get().getMuleConfiguration();
            if(muleConfiguration == null){
                return null;
            }
            MetadataEvent metadataEvent = null;
            IMessageFlowNode messageFlowNode = configurationRef.get().getNode();
            if(messageFlowNode == null){
                // With no selected node, the expected input type from the default propagation info
                // is used, and DataSense is not asked.
                metadataEvent = ToolingPropagationInfo.PropagationInfoBuilder.DEFAULT.getExpectedInputMetadataType();
            }
            else{
                IMuleProject project = configurationRef.get().getProject();
                // The node's path within the Mule configuration tells DataSense the point in the
                // flow for which to compute propagation.
                MulePath mulePath = muleConfiguration.getPathFor(messageFlowNode);
                DataSenseRequest request = new DataSenseRequest(project, EditingScope.getCurrent(), muleConfiguration, mulePath, DataSenseRequest.DataSenseRequestType.PROPAGATION);
                CompletableFuture<PropagationInfo> propagationProvider = MuleCorePlugin.getStudioContext().get(IDataSenseResolver.class).resolveDataSense(request).thenApply(DataSenseResponse::getPropagationInfo);

                try {
                    // get() blocks the calling thread until the DataSense future completes.
                    metadataEvent = propagationProvider.get().getExpectedInputMetadataType();
                } catch (InterruptedException | ExecutionException e) {
                    // On interruption or a failed future, the error is logged and metadataEvent
                    // stays null, so callers see null just as with missing configuration.
                    MuleCorePlugin.logError("Error resolving metadata event", e);
                }
            }
            return metadataEvent;
        }
        return null;
    }
}
