/*
 * Event-bus handler that receives the project imported from a URL as its only argument.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMuleProjectImportedFromUrlListener extends IEventHandler {

	void onMuleProjectImportedFromUrl(IMuleProject muleProject);

}
