/*
 * Event-bus handler that receives a removed extension together with the project it was removed
 * from.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IExtensionRemovedListener extends IEventHandler {

	void onExtensionRemoved(MuleExtension removedExtension, IMuleProject muleProject);

}
