/*
 * Event-bus handler told which jar file was added to which project.
 */
package org.mule.tooling.core.event;

import java.io.File;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IJarAddedListener extends IEventHandler {

	void onJarAdded(File file, IMuleProject muleProject);

}
