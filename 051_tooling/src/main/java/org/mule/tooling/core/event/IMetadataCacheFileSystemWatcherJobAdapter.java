/*
 * Empty implementations of both watcher job callbacks, so subclasses override only the callback
 * they need.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;

public class IMetadataCacheFileSystemWatcherJobAdapter implements IMetadataCacheFileSystemWatcherJobListener {

	@Override
	public void onWatcherJobStarted(IMuleProject muleProject) {
		
	}

	@Override
	public void onWatcherJobEnded(IMuleProject muleProject) {
		
	}	
}
