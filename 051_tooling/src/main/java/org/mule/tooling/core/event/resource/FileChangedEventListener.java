/*
 * Receives the whole FileChangedEvent to query its kind, file and markers.
 */
package org.mule.tooling.core.event.resource;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface FileChangedEventListener extends IEventHandler {

    void onFileChanged(FileChangedEvent event);

}
