/*
 * Exposes a PropagationInfo through the metadata-type DataSense provider interface. No output
 * metadata is offered. Input metadata is served by an inner provider that reads the propagated
 * input event and the global and function bindings straight from the wrapped PropagationInfo.
 */
package org.mule.tooling.dfl.ui.datasense;

import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.utils.DwMetadataUtils;

/**
 *
 * Adapt a PropagationInfo into a DataSenseProvider
 */
public class PropagationInfoDataSenseProviderAdapter extends AbstractMetadataTypeDataSenseProvider{

    private PropagationInfo propInfo;

    public PropagationInfoDataSenseProviderAdapter(PropagationInfo propInfo) {
        this.propInfo = propInfo;
    }

    @Override
    public Optional<org.mule.metadata.api.model.MetadataType> getOutputMetadata() {
        // Propagation info supplies only input context here, so no output type is reported.
        return Optional.empty();
    }

    @Override
    public IMetaDataProvider getInputMetadata() {
        // A new inner provider is returned on each call; it holds no state of its own and reads
        // propInfo each time.
        return new PropagationInfoMetadataProvider();
    }

    @Override
    public boolean isDataSenseAvailable() {
        return true;
    }

    private class PropagationInfoMetadataProvider implements IMetaDataProvider {

        @Override
        public MetadataEvent getMetadata() {
            return propInfo.getInputMetadataType();
        }

        @Override
        public Optional<MetadataType> getModel(String variableName) {
            // The names "payload", "attributes" and "vars" are matched ignoring case and map to
            // parts of the input event; "vars" yields the whole variables object type.
            if ("payload".equalsIgnoreCase(variableName)) {
                return Optional.of(getMetadata().getMessage().getPayload());
            }
            if ("attributes".equalsIgnoreCase(variableName)) {
                return Optional.of(getMetadata().getMessage().getAttributes());
            }
            if ("vars".equalsIgnoreCase(variableName)) {
                return Optional.of(getMetadata().getVariables());
            }
            // Any other name is treated as a variable name and looked up as a field of the
            // variables object.
            return getMetadataModel(variableName);
        }

        private Optional<MetadataType> getMetadataModel(String variableName) {
            return DwMetadataUtils.fromOptional(getMetadata().getVariables().getFieldByName(variableName));
        }

        @Override
        public Map<String, MetadataType> getGlobalBindings() {
            return propInfo.getGlobalBindings();
        }

        @Override
        public Map<String, MetadataType> getFunctionBindings() {
            return propInfo.getFunctionBindings();
        }

        @Override
        public boolean isMetadataAvailable() {
            return true;
        }
    }
}
