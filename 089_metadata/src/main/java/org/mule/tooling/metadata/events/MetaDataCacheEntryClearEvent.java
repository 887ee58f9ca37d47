package org.mule.tooling.metadata.events;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Fired after the metadata cache dropped the entries of a connector, of one of its operations (type null) or of
 * one operation type.
 */
public class MetaDataCacheEntryClearEvent implements IEvent<IMetaDataCacheListener> {

    private final String connectorName;
    private final String operationName;
    private final String type;

    public MetaDataCacheEntryClearEvent(String connectorName, String operationName, String type) {
        this.connectorName = connectorName;
        this.operationName = operationName;
        this.type = type;
    }

    @Override
    public EventType<IMetaDataCacheListener> getAssociatedType() {
        return MetaDataCacheEventTypes.ON_METADATA_CACHE_CHANGED;
    }

    @Override
    public void dispatch(IMetaDataCacheListener handler) {
        handler.onEntriesCleared(connectorName, operationName, type);
    }
}
