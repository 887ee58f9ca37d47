/*
 * Event-bus handler that receives the modified project and the path string of the affected
 * resource.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMuleProjectModifiedListener extends IEventHandler {

	void onMuleProjectModified(IMuleProject muleProject, String resourcepath);

}
