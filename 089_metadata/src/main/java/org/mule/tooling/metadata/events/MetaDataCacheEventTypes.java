/*
 * The single event type under which the cache's added and cleared events are both published.
 */
package org.mule.tooling.metadata.events;

import org.mule.tooling.utils.eventbus.EventType;

public class MetaDataCacheEventTypes {

    public static final EventType<IMetaDataCacheListener> ON_METADATA_CACHE_CHANGED = EventType
            .id("ON_METADATA_CACHE_CHANGED");
}
