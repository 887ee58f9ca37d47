/*
 * Event-bus handler told which jar file was removed from which project.
 */
package org.mule.tooling.core.event;

import java.io.File;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IJarRemovedListener extends IEventHandler {

	void onJarRemoved(File file, IMuleProject muleProject);

}
