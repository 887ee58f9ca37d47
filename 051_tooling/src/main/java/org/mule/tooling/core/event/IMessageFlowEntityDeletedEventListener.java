/*
 * Called by MessageFlowEntityDeletedEvent.dispatch with the project, config file, Mule
 * configuration and deleted node that the event holds.
 */
package org.mule.tooling.core.event;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMessageFlowEntityDeletedEventListener extends IEventHandler {

	void onNodeDeleted(IMuleProject muleProject, IFile configFile, MuleConfiguration muleConfig, IMessageFlowEntity node);

}
