/*
 * Undeploys one project's application through the Mule agent service client, which identifies the
 * application by the project's name.
 */
package org.mule.tooling.runtime.ui.view;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.service.MuleAgentServiceClient;
import org.mule.tooling.runtime.ui.MuleRuntimeImages;
import org.mule.tooling.runtime.ui.view.actions.AbstractMuleApplicationAction;

public class UndeployMuleApplicationAction extends AbstractMuleApplicationAction
{

    public UndeployMuleApplicationAction(IMuleProject muleProject)
    {
        super("Undeploy Application", muleProject);
        this.setImageDescriptor(MuleRuntimeImages.getImageDescriptor("icons/launcher/stop_app.png"));
    }

    /**
     * Returns the client's undeploy result, so success depends on the agent accepting an
     * application with the project's name.
     */
    @Override
    protected boolean doRun()
    {

        return MuleAgentServiceClient.getInstance().undeploy(getMuleProject().getName());
    }


}
