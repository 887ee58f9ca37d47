/*
 * Event-bus handler with a single callback that receives the changed project.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMuleProjectChangedListener extends IEventHandler {

	void onMuleProjectChanged(IMuleProject muleProject);

}
