/*
 * Supplies a DataWeave editor with metadata for the payload only. The payload type starts as the
 * given default and is replaced by the type that the component data-sense result maps under
 * canonicalPath. The constructor registers a callback that does that lookup, fires
 * OutputMetadataUpdatedEvent on the bus when it finds a type, and records the retyping flag.
 * getMetadata registers the same lookup again and wraps whatever type is held at that moment as
 * the event payload. Variables, global bindings and function bindings are always empty.
 */
package org.mule.tooling.ui.dfl.contribution.customeditor;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.OutputMetadataUpdatedEvent;
import org.mule.tooling.ui.modules.core.metadata.IComponentDataSenseInfoProvider;
import org.mule.tooling.utils.eventbus.EventBus;

class PayloadOnlyMetadataProvider implements IMetaDataProvider {

    private EventBus eventBus;
    /**
     * Payload type handed out by getMetadata; it stays the constructor's default until a lookup
     * finds a non-null type for canonicalPath.
     */
    private MetadataType metadataType;
    private IComponentDataSenseInfoProvider componentDataSenseProvider;
    private String canonicalPath;
    /**
     * Copied from the data-sense result and false until a callback has run.
     */
    private boolean allowRetyping;

    public PayloadOnlyMetadataProvider(IComponentDataSenseInfoProvider componentDataSenseProvider,
                                       MetadataType defaultMetadataType,
                                       EventBus eventBus,
                                       String canonicalPath) {
        this.eventBus = eventBus;
        this.metadataType = defaultMetadataType;
        this.componentDataSenseProvider = componentDataSenseProvider;
        this.canonicalPath = canonicalPath;
        componentDataSenseProvider.thenAccept(componentDataSenseResult -> {
            Map<String, MetadataType> metadataTypes = componentDataSenseResult.getMetadataTypes();
            MetadataType expectedMetadataType = metadataTypes.get(canonicalPath);
            updateMetadata(expectedMetadataType);
            // Unlike getMetadata, this takes the retyping flag even when no type is found for the
            // path.
            this.allowRetyping = componentDataSenseResult.isAllowRetyping();
        });
    }

    private void updateMetadata(MetadataType result) {
        // A missing entry leaves the current type in place and fires no event, so listeners hear
        // only about types actually found.
        if (result != null) {
            this.metadataType = result;
            eventBus.fireEvent(new OutputMetadataUpdatedEvent());
        }
    }

    @Override
    public MetadataEvent getMetadata() {

        componentDataSenseProvider.thenAccept(componentDataSenseResult -> {
            Map<String, MetadataType> metadataTypes = componentDataSenseResult.getMetadataTypes();
            MetadataType expectedMetadataType = metadataTypes.get(canonicalPath);
            if (expectedMetadataType != null) {
                this.metadataType = expectedMetadataType;
                this.allowRetyping = componentDataSenseResult.isAllowRetyping();
            }
        });
        // Returns the type held when this line runs, so if the callback has not run yet this call
        // returns the previous type.
        return MetadataFactory.newEventWithPayload(metadataType);
    }

    public Optional<MetadataType> getModel(String variableName) {
        return Optional.empty();
    }

    public Map<String, MetadataType> getGlobalBindings() {
        return Collections.emptyMap();
    }

    public Map<String, MetadataType> getFunctionBindings() {
        return Collections.emptyMap();
    }

    @Override
    public boolean isMetadataAvailable() {
        return componentDataSenseProvider.isComponentDataSenseAvailable();
    }

    @Override
    public boolean allowRetyping() {
        return allowRetyping;
    }
}
