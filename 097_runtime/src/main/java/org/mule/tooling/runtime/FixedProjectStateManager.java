/*
 * Reports a fixed set of projects as started applications without contacting any runtime. Between
 * start and stop, each project in the list passed in is answered by name as STARTED. Outside that
 * window, or for an unknown name, lookups return null.
 */
package org.mule.tooling.runtime;

import java.util.List;

import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.runtime.service.ApplicationInfo;
import org.mule.tooling.runtime.service.ApplicationState;
import org.mule.tooling.runtime.service.DomainInfo;
import org.mule.tooling.utils.eventbus.EventBus;

public class FixedProjectStateManager implements IMuleApplicationsStateManager {

    private boolean running;
    private List<IMuleProject> muleProjects;
    private IServerDefinition serverDefinition;

    public FixedProjectStateManager(IServerDefinition serverDefinition, List<IMuleProject> projects, EventBus eventBus) {
        this.serverDefinition = serverDefinition;
        this.muleProjects = projects;
    }

    @Override
    public void start() {
        this.running = true;
    }

    protected String getServerId() {
        return serverDefinition.getId();
    }

    @Override
    public void stop() {
        this.running = false;
    }

    @Override
    public boolean isServerRunning() {
        return running;
    }

    @Override
    public ApplicationInfo getApplicationInfo(String name) {
        // The project is looked up first, and an answer is given only while running.
        IMuleProject project = getProject(name);
        if (running && project != null) {
            String domain;
            // Application projects take their own domain name; every other project kind gets the
            // literal DEFAULT domain.
            if (MuleProjectKind.APPLICATION.classifies(project)) {
                IMuleApplicationProject appProject = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(project);
                domain = appProject.getDomainName();
            } else {
                domain = "DEFAULT";
            }
            return new ApplicationInfo(name, domain, ApplicationState.STARTED);
        }
        return null;
    }

    @Override
    public DomainInfo getDomainInfo(String name) {
        // No domain information is kept, so this always returns null.
        return null;
    }

    private IMuleProject getProject(String name) {
        // Exact, case-sensitive name match where the first project wins; name must not be null,
        // since equals is called on it.
        for (IMuleProject muleProject : muleProjects) {
            if (name.equals(muleProject.getName())) {
                return muleProject;
            }
        }
        return null;
    }

    @Override
    public IServerDefinition getServerDefinition() {
        return serverDefinition;
    }
}
