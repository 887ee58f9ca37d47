package org.mule.tooling.runtime.events;

import java.util.List;

import org.eclipse.debug.core.ILaunch;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Callback for execution of Mule Applications
 */
public interface IMuleProjectsLaunchListener extends IEventHandler {
	/**
	 * Launch listener for launching of mule projects.
	 */
	public void muleProjectsLaunched(ILaunch launch, IServerDefinition serverDefinition, List<IMuleProject> muleProjects);
}
