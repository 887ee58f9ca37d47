/*
 * Uses the same label and icon as the agent-based undeploy action, but doRun stops the whole
 * launch, so every application on that runtime goes down, not only the given project's.
 */
package org.mule.tooling.runtime.ui.view;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.ui.MuleRuntimeImages;
import org.mule.tooling.runtime.ui.view.actions.AbstractMuleApplicationAction;

/**
 * Fake undeploy action, just terminates the launch
 *
 */
public class UndeployStoppingMuleServerAction extends AbstractMuleApplicationAction
{

    /**
     * Launch terminated by doRun; when it is null the action does nothing and still reports
     * success.
     */
    private ILaunch launch;

    public UndeployStoppingMuleServerAction(ILaunch launch, IMuleProject muleProject)
    {
        super("Undeploy Application", muleProject);
        this.launch = launch;
        this.setImageDescriptor(MuleRuntimeImages.getImageDescriptor("icons/launcher/stop_app.png"));
    }

    @Override
    protected boolean doRun()
    {
        // A launch that is already terminated also counts as success; only a DebugException from
        // terminate gives false, after it is logged.
        if (launch != null && !launch.isTerminated())
        {
            try
            {
                launch.terminate();
            } catch (DebugException e)
            {
                MuleCorePlugin.logError("Could not terminate Mule ESB launch process.", null);
                return false;
            }
        }
        return true;
    }
}
