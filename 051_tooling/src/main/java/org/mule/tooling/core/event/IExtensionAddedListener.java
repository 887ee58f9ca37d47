/*
 * Event-bus handler that receives a newly added extension together with the project it was added
 * to.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IExtensionAddedListener extends IEventHandler {

	void onExtensionAdded(MuleExtension addedExtension, IMuleProject muleProject);

}
