/*
 * Handler interface that MuleAppRedeployedEvent calls with the redeployed project.
 */
package org.mule.tooling.runtime.events;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IHotDeployEventHandler extends IEventHandler {

    void onRedeployedMuleApp(IMuleProject muleProject);
}
