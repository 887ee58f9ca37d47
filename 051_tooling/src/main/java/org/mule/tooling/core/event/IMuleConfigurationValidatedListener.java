/*
 * Event-bus handler that MuleConfigurationValidatedEvent calls with the configuration the event
 * carries.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMuleConfigurationValidatedListener extends IEventHandler {

	void onMuleConfigurationValidated(MuleConfiguration muleConfiguration);

}
