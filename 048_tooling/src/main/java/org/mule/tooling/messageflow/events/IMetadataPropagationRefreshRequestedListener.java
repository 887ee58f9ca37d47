/*
 * Handler called with no arguments when a refresh of metadata propagation is requested.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMetadataPropagationRefreshRequestedListener extends IEventHandler {

    void onMetadataPropagationRefreshRequested();
}
