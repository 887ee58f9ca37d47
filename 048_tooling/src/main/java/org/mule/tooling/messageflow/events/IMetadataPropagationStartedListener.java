/*
 * Handler told which message flow entity a metadata propagation started from.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMetadataPropagationStartedListener extends IEventHandler {

    void onPropagationStarted(MessageFlowEntity source);
}
