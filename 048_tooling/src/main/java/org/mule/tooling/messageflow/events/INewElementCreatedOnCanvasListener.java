/*
 * Handler for CreatedElementOnCanvasEvent, receiving the project and the newly created message
 * flow entity, in that order.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface INewElementCreatedOnCanvasListener extends IEventHandler {

    void onCreatedNewElementOnCanvas(IMuleProject project, IMessageFlowEntity messageFlowEntity);
}
