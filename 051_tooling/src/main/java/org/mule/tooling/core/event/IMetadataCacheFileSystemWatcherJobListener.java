/*
 * Event-bus handler with paired callbacks for the start and end of a watcher job on a project.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMetadataCacheFileSystemWatcherJobListener extends IEventHandler {

	void onWatcherJobStarted(IMuleProject muleProject);
	void onWatcherJobEnded(IMuleProject muleProject);

}
