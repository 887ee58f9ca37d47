/*
 * Tracks which applications a Mule runtime has deployed, and in which state, by polling the
 * runtime's agent on a background thread and turning the differences into runtime events. start
 * registers for core project events and launches the polling thread, and stop unregisters and ends
 * it. start must come first and can run only once, since a Thread cannot be restarted. The thread
 * stores the last application and domain lists in fields of the outer object, and the lookup
 * methods search those lists by name. Each poll compares the new application list with the cached
 * one and fires events on the bus passed to the constructor.
 */
package org.mule.tooling.runtime;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.ws.rs.WebApplicationException;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.deployer.MuleLocator;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.runtime.controller.MuleController;
import org.mule.tooling.runtime.controller.MuleControllerManager;
import org.mule.tooling.runtime.events.IMuleRuntimeEventListener;
import org.mule.tooling.runtime.events.MuleRuntimeEventTypes;
import org.mule.tooling.runtime.service.ApplicationInfo;
import org.mule.tooling.runtime.service.ApplicationState;
import org.mule.tooling.runtime.service.DomainInfo;
import org.mule.tooling.runtime.service.MuleAgentServices;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class AgentBasedApplicationsStateManager implements IMuleProjectEventListener, IMuleApplicationsStateManager {

    /**
     * Pause between polls in milliseconds, as passed to Thread.sleep; the loop wakes at this rate
     * whether or not the runtime is running.
     */
    private static final int POLL_INTERVAL = 200;

    private EventBus eventBus;
    private boolean serverRunning;
    private EventBusHelper eventBusHelper;
    private IServerDefinition serverDefinition;
    /**
     * Application list from the latest poll; it stays null until the first successful poll, so
     * until then lookups return null, and the first poll reports every application.
     */
    private List<ApplicationInfo> cachedAppsStatus;
    /**
     * Domain list from the latest poll, null until the first successful poll.
     */
    private List<DomainInfo> cachedDomainsStatus;
    private MuleApplicationsStatus muleApplicationsStatusThread;

    public AgentBasedApplicationsStateManager(IServerDefinition serverDefinition, EventBus eventBus, int agentPort, String agentToken) {
        this.serverDefinition = serverDefinition;
        this.eventBus = eventBus;
        // The polling thread is built here but not started; start() launches it with an agent
        // client for the given port and token.
        this.muleApplicationsStatusThread = new MuleApplicationsStatus(MuleAgentServices.getInstance(agentPort, agentToken));
    }

    @Override
    public void start() {
        // The helper is created only here, so calling stop() before start() fails on a null
        // helper.
        eventBusHelper = new EventBusHelper();
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_PROJECT_EVENT, this);
        this.muleApplicationsStatusThread.start();
    }

    @Override
    public void stop() {
        this.eventBusHelper.unregister();
        // Ends polling through the overridden interrupt, which sets the loop flag and wakes the
        // thread from its sleep.
        this.muleApplicationsStatusThread.interrupt();
    }

    @Override
    public boolean isServerRunning() {
        return serverRunning;
    }

    @Override
    public ApplicationInfo getApplicationInfo(String name) {
        // Linear search of the last polled snapshot by exact name; returns null before the first
        // poll or when nothing matches, and the first match if names repeat.
        ApplicationInfo applicationInfo = null;
        if (cachedAppsStatus != null) {
            for (ApplicationInfo currentApplicationInfo : cachedAppsStatus) {
                if (currentApplicationInfo.getName().equals(name)) {
                    applicationInfo = currentApplicationInfo;
                    break;
                }
            }
        }
        return applicationInfo;
    }

    @Override
    public DomainInfo getDomainInfo(String name) {
        // Same lookup as getApplicationInfo, over the cached domain list.
        DomainInfo domainInfo = null;
        if (cachedDomainsStatus != null) {
            for (DomainInfo currentDomainInfo : cachedDomainsStatus) {
                if (currentDomainInfo.getName().equals(name)) {
                    domainInfo = currentDomainInfo;
                    break;
                }
            }
        }
        return domainInfo;
    }

    public void onMuleProjectOpened(IProject project) {

    }

    public void onMuleProjectClosed(IProject project) {

    }


    @Override
    public IServerDefinition getServerDefinition() {
        return this.serverDefinition;
    }

    /**
     * Polling thread; it reads and replaces the cache fields of the enclosing manager and fires
     * events on its bus.
     */
    private class MuleApplicationsStatus extends Thread {

        /**
         * Loop-exit flag, needed because sleepPoll swallows InterruptedException, and Thread.sleep
         * clears the interrupt status when it throws, so the thread's own interrupt status cannot
         * end the loop.
         */
        private boolean interrupted;
        private final MuleAgentServices agentClient;

        public MuleApplicationsStatus(MuleAgentServices agentClient) {
            super("[Mule Applications Status Thread]");
            this.agentClient = agentClient;
        }

        @Override
        public void interrupt() {
            interrupted = true;
            // The flag is set first, then the thread is interrupted, so a thread blocked in sleep
            // wakes at once and sees the flag.
            super.interrupt();
        }

        @Override
        public void run() {
            // Resolves the controller once, from the server's installation root, before the loop;
            // it is used only to check whether the runtime is running.
            Path mulePath = Paths.get(MuleLocator.create(getServerDefinition()).getInstallationDirectoryRootPath());
            MuleController controller = MuleControllerManager.getInstance().get(mulePath);
            while (!interrupted) {
                try {
                    if (controller.isRunning()) {
                        List<ApplicationInfo> listApplications = agentClient.listApplications();
                        // Applications are processed before domains; a WebApplicationException
                        // from either agent call skips the rest of that cycle, and polling resumes
                        // after the next sleep.
                        processAppsInfo(listApplications);
                        List<DomainInfo> listDomains = agentClient.listDomains();
                        processDomainsInfo(listDomains);
                    }
                } catch (WebApplicationException e) {
                }
                // Sleeps on every pass, also when the runtime is down or a call failed, so the
                // loop never spins.
                sleepPoll(POLL_INTERVAL);
            }
        }

        private void sleepPoll(int interval) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
            }
        }

        private void processAppsInfo(List<ApplicationInfo> listApplications) {
            // First poll: adopt the list as the cache and report each application's current state,
            // e.g. two apps in STARTED and STOPPED fire onAppStarted and onAppStopped.
            if (cachedAppsStatus == null) {
                cachedAppsStatus = listApplications;
                if (listApplications.size() > 0) {
                    for (ApplicationInfo appInfo : listApplications) {
                        notifyAppState(appInfo);
                    }
                }
            } else {
                this.compareAndNotifyChanges(listApplications);
            }
        }

        private void processDomainsInfo(List<DomainInfo> domains) {
            // The first poll only stores the domain list; later polls go through
            // compareAndNotifyDomainChanges.
            if (cachedDomainsStatus == null) {
                cachedDomainsStatus = domains;
                if (domains.size() > 0) {
                    for (DomainInfo info : domains) {
                    }
                }
            } else {
                this.compareAndNotifyDomainChanges(domains);
            }
        }

        /**
         * Fires one runtime event whose dispatch maps the application state to a handler callback,
         * passing the server id, app name and domain name.
         */
        private void notifyAppState(final ApplicationInfo appInfo) {
            eventBus.fireEvent(new IEvent<IMuleRuntimeEventListener>() {
                @Override
                public EventType<IMuleRuntimeEventListener> getAssociatedType() {
                    return MuleRuntimeEventTypes.ON_MULE_RUNTIME_EVENT;
                }

                @Override
                public void dispatch(IMuleRuntimeEventListener handler) {
                    switch (appInfo.getState()) {
                        case DEPLOYMENT_FAILED:
                            handler.onAppDeploymentFailed(getServerId(), appInfo.getName(), appInfo.getDomainName());
                            break;
                        case CREATED:
                            handler.onAppDeployed(getServerId(), appInfo.getName(), appInfo.getDomainName());
                            break;
                        // INITIALISED produces no callback.
                        case INITIALISED:
                            break;
                        case STARTED:
                            handler.onAppStarted(getServerId(), appInfo.getName(), appInfo.getDomainName());
                            break;
                        case STOPPED:
                            handler.onAppStopped(getServerId(), appInfo.getName(), appInfo.getDomainName());
                            break;
                        case DESTROYED:
                            handler.onAppUndeployed(getServerId(), appInfo.getName(), appInfo.getDomainName());
                            break;
                        default:
                            // Any other state only logs a warning, and no handler method is
                            // called.
                            MuleCorePlugin.logWarning("Unknown application state received from the Mule ESB agent.");
                    }
                }
            });
        }

        private String getServerId() {
            return AgentBasedApplicationsStateManager.this.serverDefinition.getId();
        }

        /**
         * Membership here uses ApplicationInfo's equals. Example: cache {a, b}, poll {b, c}: c has
         * no equal in the cache and fires its own state; removeAll leaves {a}, which is reported
         * DESTROYED; the cache becomes {b, c}.
         */
        private void compareAndNotifyChanges(List<ApplicationInfo> listApplications) {
            // generate events for all apps that are not in the cachedAppsStatus
            for (ApplicationInfo appInfo : listApplications) {
                if (!cachedAppsStatus.contains(appInfo)) {
                    notifyAppState(appInfo);
                }
            }
            // remove all the apps that are here and in the cachedAppsStatus
            cachedAppsStatus.removeAll(listApplications);
            // the ones left are destroyed
            for (ApplicationInfo appInfo : cachedAppsStatus) {
                // A new DESTROYED copy is sent for each vanished app, so dispatch calls
                // onAppUndeployed with the cached name and domain.
                notifyAppState(new ApplicationInfo(appInfo.getName(), appInfo.getDomainName(), ApplicationState.DESTROYED));
            }
            // The polled list replaces the trimmed old cache outright and becomes the baseline for
            // the next comparison.
            cachedAppsStatus = listApplications;
        }

        private void compareAndNotifyDomainChanges(List<DomainInfo> domains) {
            for (DomainInfo domainInfo : domains) {
                if (!cachedDomainsStatus.contains(domainInfo)) {
                }
            }
            // Domains follow the same remove-then-replace cycle as applications, so the cache
            // always equals the latest poll.
            cachedDomainsStatus.removeAll(domains);
            for (DomainInfo info : cachedDomainsStatus) {
            }
            cachedDomainsStatus = domains;
        }
    }
}
