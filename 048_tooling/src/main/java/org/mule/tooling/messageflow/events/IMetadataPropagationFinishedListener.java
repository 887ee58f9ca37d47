/*
 * Handler receiving the PropagationInfo result once a metadata propagation has finished.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.utils.eventbus.IEventHandler;

@FunctionalInterface
public interface IMetadataPropagationFinishedListener extends IEventHandler {

    void onMetadataPropagationFinished(PropagationInfo result);
}
