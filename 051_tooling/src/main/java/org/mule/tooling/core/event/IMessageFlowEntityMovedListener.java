/*
 * Called by MessageFlowEntityMoved.dispatch with the moved entity, its configuration and the path
 * it had before the move; the event carries no new path.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMessageFlowEntityMovedListener extends IEventHandler {

	void onMessageFlowEntityMoved(IMuleProject muleProject, MuleConfiguration muleConfig, IMessageFlowEntity entity,
			MulePath oldPath);

}
