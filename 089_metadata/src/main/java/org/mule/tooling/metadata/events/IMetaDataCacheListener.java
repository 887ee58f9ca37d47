package org.mule.tooling.metadata.events;

import org.mule.common.metadata.MetaData;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Told when the metadata cache gains an entry or drops entries. A null operation or type means all of the
 * connector's (or the operation's) entries were cleared.
 */
public interface IMetaDataCacheListener extends IEventHandler {

    void onEntryAdded(String connectorName, String operationName, String type, MetaData input, MetaData output);

    void onEntriesCleared(String connectorName, String operationName, String type);
}
