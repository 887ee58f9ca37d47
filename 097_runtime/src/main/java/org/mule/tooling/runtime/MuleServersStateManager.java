/*
 * Keeps one applications state manager per server definition, choosing between a fixed-project
 * manager and an agent-polling manager. Both start methods build the manager with the shared event
 * bus, register it in the map and start it. stopApplicationsStateManager removes a manager from
 * the map and stops it. Lookups go through a HashMap, so server definitions are matched by their
 * equals and hashCode.
 */
package org.mule.tooling.runtime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.utils.eventbus.EventBus;

public class MuleServersStateManager {

    private final Map<IServerDefinition, IMuleApplicationsStateManager> applicationStateManagersMap = new HashMap<IServerDefinition, IMuleApplicationsStateManager>();
    private EventBus eventBus;

    public MuleServersStateManager(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void stopApplicationsStateManager(IServerDefinition serverDefinition) {
        // Removal comes before stop; for a server with no registered manager, remove returns null
        // and the stop call fails.
        IMuleApplicationsStateManager applicationsStateManager = applicationStateManagersMap.remove(serverDefinition);
        applicationsStateManager.stop();
    }

    public IMuleApplicationsStateManager startApplicationsStateManager(IServerDefinition serverDefinition, List<IMuleProject> projects) {
        return doStart(serverDefinition, new FixedProjectStateManager(serverDefinition, projects, eventBus));
    }

    public IMuleApplicationsStateManager startApplicationsStateManager(IServerDefinition serverDefinition, int agentPort, String agentToken) {
         return doStart(serverDefinition, new AgentBasedApplicationsStateManager(serverDefinition, eventBus, agentPort, agentToken));
    }

    private IMuleApplicationsStateManager doStart(IServerDefinition serverDefinition, IMuleApplicationsStateManager muleApplicationsStateManager) {
        // The manager is registered before start, so the map already holds it while start runs;
        // put replaces any earlier manager for the same server.
        applicationStateManagersMap.put(serverDefinition, muleApplicationsStateManager);
        muleApplicationsStateManager.start();
        return muleApplicationsStateManager;
    }

    public IMuleApplicationsStateManager getApplicationsStateManager(IServerDefinition serverDefinition) {
        return applicationStateManagersMap.get(serverDefinition);
    }

    public boolean hasStateManager(IServerDefinition serverDefinition) {
        return applicationStateManagersMap.containsKey(serverDefinition);
    }

    public Set<IMuleApplicationsStateManager> getMuleApplicationsStateManagers() {
        // Returns a copy, so callers can iterate or change the set without touching the map.
        return new HashSet<IMuleApplicationsStateManager>(applicationStateManagersMap.values());
    }

}
