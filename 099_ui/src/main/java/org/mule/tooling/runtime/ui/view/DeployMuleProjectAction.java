/*
 * Runs a Mule project under one launch configuration type and mode, labelled "Run as" with the
 * type's name. doRun looks up the project's existing configuration of that type; if one exists it
 * schedules the launch on the UI thread and returns true, otherwise it logs the problem and
 * returns false.
 */
package org.mule.tooling.runtime.ui.view;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.ui.Activator;
import org.mule.tooling.runtime.ui.RuntimeUiUtils;
import org.mule.tooling.runtime.ui.view.actions.AbstractMuleApplicationAction;

public class DeployMuleProjectAction extends AbstractMuleApplicationAction {
    private static final String RUN_AS = "Run as ";
    protected String mode;
    protected ILaunchConfigurationType type;

    /**
     * The image may be null, as for the default action built in ApplicationsViewer.
     */
    public DeployMuleProjectAction(ILaunchConfigurationType type, String mode, IMuleProject muleProject, ImageDescriptor imageDescriptor) {
        super(RUN_AS + type.getName(), muleProject);
        setImageDescriptor(imageDescriptor);
        this.type = type;
        this.mode = mode;
    }

    @Override
    protected boolean doRun() {
        // Only an existing configuration is used; none is created here, so a project without one
        // cannot be run.
        ILaunchConfiguration launchConfiguration = RuntimeUiUtils.findLaunchConfiguration(getMuleProject(), type).orElse(null);
        if (launchConfiguration != null) {
            launchInUI(launchConfiguration);
            return true;
        } else {
            Activator.getDefault().logError("Couldn't determine a launch configuration for running project " + getMuleProject().getName(),
                    null);
            return false;
        }
    }

    /**
     * asyncExec queues the launch on the display thread and returns at once, so a true result from
     * doRun means scheduled, not finished.
     */
    private void launchInUI(final ILaunchConfiguration launchConfiguration) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                DebugUITools.launch(launchConfiguration, mode);
            }
        });
    }

    public String getTypeName() {
        return type.getName();
    }
}
