/*
 * Announces on the event bus that a node was deleted from a Mule configuration. The constructor
 * fixes the project, config file, configuration and node as final fields. dispatch hands all four
 * unchanged to onNodeDeleted on each listener of ON_MESSAGE_FLOW_ENTITY_DELETED.
 */
package org.mule.tooling.core.event;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MessageFlowEntityDeletedEvent implements IEvent<IMessageFlowEntityDeletedEventListener> {

	private final IMuleProject muleProject;
	private final IFile configFile;
	private final MuleConfiguration muleConfig;
	private final IMessageFlowEntity node;

	public MessageFlowEntityDeletedEvent(final IMuleProject muleProject, final IFile configFile,
			final MuleConfiguration muleConfig, final IMessageFlowEntity node) {
		this.muleProject = muleProject;
		this.configFile = configFile;
		this.muleConfig = muleConfig;
		this.node = node;
	}

	/**
	 * The type comes from MessageFlowEventTypes, not from CoreEventTypes as the classpath events'
	 * types do.
	 */
	public EventType<IMessageFlowEntityDeletedEventListener> getAssociatedType() {
		return MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_DELETED;
	}

	@Override
	public void dispatch(IMessageFlowEntityDeletedEventListener handler) {
		handler.onNodeDeleted(muleProject, configFile, muleConfig, node);
	}

}
