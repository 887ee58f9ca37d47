/*
 * Event-bus handler given both the project and the Mule configuration when that configuration is
 * saved.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMuleConfigSaveListener extends IEventHandler {

	void muleConfigurationSaved(IMuleProject muleProject, MuleConfiguration muleConfiguration);

}
