/*
 * Event carrying one Mule configuration: getAssociatedType returns the
 * ON_MULE_CONFIGURATION_VALIDATED type from MessageFlowEventTypes, and dispatch passes the stored
 * configuration to the handler's callback.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MuleConfigurationValidatedEvent implements IEvent<IMuleConfigurationValidatedListener> {

	/**
	 * Set only by the constructor and passed unchanged on every dispatch; the constructor does not
	 * check it for null.
	 */
	private MuleConfiguration muleConfiguration;

	public MuleConfigurationValidatedEvent(MuleConfiguration muleConfiguration) {
		this.muleConfiguration = muleConfiguration;
	}

	public EventType<IMuleConfigurationValidatedListener> getAssociatedType() {
		return MessageFlowEventTypes.ON_MULE_CONFIGURATION_VALIDATED;
	}

	@Override
	public void dispatch(IMuleConfigurationValidatedListener handler) {
		handler.onMuleConfigurationValidated(muleConfiguration);
	}

}
