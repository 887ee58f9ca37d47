/*
 * Keeps the applications state manager and the Runtime view in step with Mule launches. A single
 * shared instance subscribes to project-launch events on the runtime plugin's event bus when it is
 * built. On a launch it starts a state manager for the server if none exists and, under the new
 * launcher, shows the launch in the Runtime view. When a Mule launch terminates it stops that
 * server's state manager. For servers without an agent it also sends the view its powered-up and
 * shutdown events itself.
 */
package org.mule.tooling.runtime.ui.view.service;

import java.util.List;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.runtime.MuleRuntimePlugin;
import org.mule.tooling.runtime.events.IMuleProjectsLaunchListener;
import org.mule.tooling.runtime.events.MuleRuntimeEventTypes;
import org.mule.tooling.runtime.launch.LaunchesListenerAdapter;
import org.mule.tooling.runtime.launch.RuntimeUtils;
import org.mule.tooling.runtime.ui.view.MuleRuntimeView;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class MuleRuntimeApplicationListener extends LaunchesListenerAdapter implements IMuleProjectsLaunchListener {

    /**
     * Created eagerly, so the constructor and its event-bus registration run on first use of the
     * class, which needs the runtime plugin to be available by then.
     */
    private static MuleRuntimeApplicationListener instance = new MuleRuntimeApplicationListener();

    public static MuleRuntimeApplicationListener getDefault() {
        return instance;
    }

    private EventBusHelper helper = new EventBusHelper();

    private MuleRuntimeApplicationListener() {
        helper.registerListener(MuleRuntimePlugin.getDefault().getEventBus(), MuleRuntimeEventTypes.ON_MULE_PROJECT_LAUNCH, this);
    }

    @Override
    public void launchesChanged(ILaunch[] launches) {

    }

    @Override
    public void muleProjectsLaunched(ILaunch launch, ServerDefinition serverDefinition, List<IMuleProject> projects) {
        // Checking first means a repeated launch of the same server does not start a second state
        // manager for it.
        if (!MuleRuntimePlugin.getDefault().getMuleServersStateManager().hasStateManager(serverDefinition)) {
            MuleRuntimePlugin.getDefault().getMuleServersStateManager().startApplicationsStateManager(serverDefinition, projects);
        }
        if (RuntimeUtils.usesNewLauncher()) {
            // The view is shown through an asynchronous UI call, while the simulated events below
            // block this thread until the UI thread has handled them.
            showInRuntimeView(launch);
            // We need to simulate agent events if no agent is present
            if (!serverDefinition.isAgentEnabled()) {
                simulatePoweredUpEvent(serverDefinition, projects);
            }
        }
    }

    @Override
    public void launchesTerminated(ILaunch[] launches) {
        // Non-Mule launches in the batch are skipped, and the state manager is stopped only when a
        // server definition can be resolved for the launch.
        for (ILaunch iLaunch : launches) {
            if (RuntimeUtils.isMuleLaunch(iLaunch)) {
                System.out.println("A Mule was terminated!");
                ServerDefinition serverDefinition = RuntimeUtils.getServerDefinition(iLaunch);
                if (serverDefinition != null) {
                    MuleRuntimePlugin.getDefault().getMuleServersStateManager().stopApplicationsStateManager(serverDefinition);
                }
                if (RuntimeUtils.usesNewLauncher()) {
                    // Matches the powered-up simulation done at launch: servers without an agent
                    // get their shutdown event from here.
                    if (serverDefinition != null && !serverDefinition.isAgentEnabled()) {
                        simulateShutdownEvent(serverDefinition);
                    }
                }

            }
        }
    }

    /**
     * Uses syncExec because the view must be touched on the UI thread. The view is looked up
     * without activation, then told the server is up and each project is started with the literal
     * "DEFAULT".
     */
    private void simulatePoweredUpEvent(final ServerDefinition serverDefinition, final List<IMuleProject> project) {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                MuleRuntimeView findRuntimeView = findRuntimeView(false);
                findRuntimeView.onServerPoweredUp(serverDefinition.getId());
                for (IMuleProject iMuleProject : project) {
                    findRuntimeView.onAppStarted(serverDefinition.getId(), iMuleProject.getName(), "DEFAULT");
                }
            }
        });

    }

    private void simulateShutdownEvent(final ServerDefinition serverDefinition) {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                MuleRuntimeView findRuntimeView = findRuntimeView(false);
                findRuntimeView.onServerShutdown(serverDefinition.getId());
            }
        });

    }

    /**
     * asyncExec lets the caller continue without waiting for the view to open and take focus.
     */
    protected void showInRuntimeView(final ILaunch iLaunch) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                doShowInRuntimeView(iLaunch);
            }
        });
    }

    private void doShowInRuntimeView(ILaunch iLaunch) {
        MuleRuntimeView runtimeView = findRuntimeView(true);
        runtimeView.setLaunch(iLaunch);
        runtimeView.setFocus();
    }

    /**
     * With activate set, VIEW_ACTIVATE brings the view to the front and focuses it. Otherwise
     * VIEW_CREATE only makes sure it exists. A PartInitException is logged and the method returns
     * null. It reads the active workbench window, so it is called from UI-thread runnables.
     */
    private MuleRuntimeView findRuntimeView(boolean activate) {
        MuleRuntimeView runtimeView = null;
        try {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            int mode = IWorkbenchPage.VIEW_CREATE;
            if (activate) {
                mode = IWorkbenchPage.VIEW_ACTIVATE;
            }
            // The view is opened by its registered id, and the returned part is cast to
            // MuleRuntimeView.
            runtimeView = (MuleRuntimeView) page.showView("org.mule.tooling.runtime.ui.view.runtime", null, mode);
        } catch (PartInitException e) {
            MuleCorePlugin.logError("Unable to display Runtime View", e);
        }
        return runtimeView;
    }
}
