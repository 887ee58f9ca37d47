/*
 * Called by MessageFlowEntityEditedEvent.dispatch with the edited entity and its previous
 * properties, so a handler can compare them with the entity's current ones.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMessageFlowEntityEditedListener extends IEventHandler {

	void onMessageFlowEntityEdited(IMuleProject muleProject, MessageFlowEntity entity,
			IReadOnlyPropertyCollection previousProperties);

}
