/*
 * Carries one stored cache entry to listeners: the constructor captures the connector, operation,
 * type and both metadata values, and the event bus later hands each registered listener to
 * dispatch. The fields are final, so every listener sees the same values.
 */
package org.mule.tooling.metadata.events;

import org.mule.common.metadata.MetaData;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Fired after the metadata cache stored the input and output metadata of a connector's operation type.
 */
public class MetaDataCacheEntryAddedEvent implements IEvent<IMetaDataCacheListener> {

    private final String connectorName;
    private final String operationName;
    private final String type;
    private final MetaData input;
    private final MetaData output;

    public MetaDataCacheEntryAddedEvent(String connectorName, String operationName, String type, MetaData input,
                                        MetaData output) {
        this.connectorName = connectorName;
        this.operationName = operationName;
        this.type = type;
        this.input = input;
        this.output = output;
    }

    @Override
    public EventType<IMetaDataCacheListener> getAssociatedType() {
        // The added and the cleared events share this one event type, so a listener registered
        // under it receives both kinds.
        return MetaDataCacheEventTypes.ON_METADATA_CACHE_CHANGED;
    }

    @Override
    public void dispatch(IMetaDataCacheListener handler) {
        // Passes the captured fields through unchanged, in the order onEntryAdded declares them.
        handler.onEntryAdded(connectorName, operationName, type, input, output);
    }
}
