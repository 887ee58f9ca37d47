package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Stateless event that on dispatch calls onOutputMetadataUpdated on the handler with no arguments,
 * keyed by ON_OUTPUT_METADATA_UPDATED.
 */
public class OutputMetadataUpdatedEvent implements IEvent<IOutputMetadataUpdated> {
    
    public EventType<IOutputMetadataUpdated> getAssociatedType() {
        return MessageTransformerEventTypes.ON_OUTPUT_METADATA_UPDATED;
    }

    @Override
    public void dispatch(IOutputMetadataUpdated handler) {
        // With no payload, each instance is interchangeable with any other of this class.
        handler.onOutputMetadataUpdated();
    }
}
