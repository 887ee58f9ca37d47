/*
 * Keeps one shared listener that is registered on the runtime plugin's event bus for Mule project
 * launch events as soon as it is built. When projects are launched on a server definition that has
 * no state manager yet, it reads the agent port and token from the launch configuration and starts
 * an applications state manager for that server. The launch-changed and launch-terminated
 * callbacks do nothing.
 */
package org.mule.tooling.runtime.ui;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.runtime.MuleRuntimePlugin;
import org.mule.tooling.runtime.events.IMuleProjectsLaunchListener;
import org.mule.tooling.runtime.events.MuleRuntimeEventTypes;
import org.mule.tooling.runtime.launch.LaunchesListenerAdapter;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class MuleRuntimeApplicationListener extends LaunchesListenerAdapter implements IMuleProjectsLaunchListener {
	
	/**
	 * Built eagerly when the class loads, so the event bus registration in the constructor runs at
	 * that moment and needs MuleRuntimePlugin.getDefault() to be available.
	 */
	private static MuleRuntimeApplicationListener instance = new MuleRuntimeApplicationListener();

	public static MuleRuntimeApplicationListener getDefault(){
		return instance;
	}
	
	private EventBusHelper helper;

	private MuleRuntimeApplicationListener(){
		helper = new EventBusHelper();
		helper.registerListener(MuleRuntimePlugin.getDefault().getEventBus(), MuleRuntimeEventTypes.ON_MULE_PROJECT_LAUNCH, this);
	}

	@Override
	public void launchesChanged(ILaunch[] launches) {

	}

	@Override
	public void muleProjectsLaunched(ILaunch launch, IServerDefinition serverDefinition, List<IMuleProject> projects) {
		// Only the first launch seen for a server definition starts a state manager; later
		// launches on the same server skip all of this.
		if (!MuleRuntimePlugin.getDefault().getMuleServersStateManager().hasStateManager(serverDefinition)) {
			try {
				
				// If the port attribute is missing, the empty-string default makes Integer.valueOf
				// throw NumberFormatException, so no state manager is started and the error is
				// only logged.
				Integer agentPort = Integer.valueOf(launch.getLaunchConfiguration()
															  .getAttribute("mule-agent-port", ""));
				String agentTokenAuth = launch.getLaunchConfiguration()
											   	.getAttribute("mule-agent-token-auth", "");
				
				MuleRuntimePlugin.getDefault().getMuleServersStateManager()
					.startApplicationsStateManager(serverDefinition, agentPort, agentTokenAuth);
			} catch (NumberFormatException | CoreException e) {
				Activator.getDefault()
						 .logError("Error while registering application in application server state manager", e);
			}
		}
	}

	@Override
	public void launchesTerminated(ILaunch[] launches) {

	}
}
