/*
 * Asks a handler to refresh propagation for a project; an empty Optional means the request names
 * no message-flow node.
 */
package org.mule.tooling.core.event;

import java.util.Optional;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IPropagationRefreshRequestEventHandler extends IEventHandler {

	void onPropagationRefreshRequest(IMuleProject muleProject, Optional<IMessageFlowNode> optional);

}
