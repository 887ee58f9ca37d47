/*
 * Context-menu action that stops a running Mule project. It walks the launch manager's launches
 * and, for a live Mule launch, reads the project names stored under the configuration's
 * mule-project-names attribute. It resolves those names with MuleProjectLaunchHolder and
 * terminates the launch if this project is among them.
 */
package org.mule.tooling.runtime.ui.contextmenu;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.action.Action;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.launch.MuleProjectLaunchHolder;
import org.mule.tooling.runtime.launch.RuntimeUtils;
import org.mule.tooling.runtime.ui.MuleRuntimeImages;

public class StopProjectAction extends Action {

  public static final String ID = "org.mule.tooling.runtime.ui.contextmenu.stop";
  private IMuleProject muleProject;

  public StopProjectAction(IMuleProject muleProject) {
    super("Stop project " + muleProject.getName(), MuleRuntimeImages.getImageDescriptor("icons/launcher/stop.png"));
    this.muleProject = muleProject;
  }


  @Override
  public String getId() {
    return ID;
  }

  @Override
  public void run() {
    ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
    for (ILaunch launch : launches) {
      if (RuntimeUtils.isMuleLaunch(launch)) {
        if (launch != null && !launch.isTerminated()) {
          try {
            ILaunchConfiguration configuration = launch.getLaunchConfiguration();
            // A configuration without the attribute yields an empty list, so no project can match.
            List<String> muleProjectNames = configuration.getAttribute("mule-project-names", new ArrayList<String>());
            MuleProjectLaunchHolder muleProjectsHolder = new MuleProjectLaunchHolder(muleProjectNames);
            if (muleProjectsHolder.getAllLaunchProjects().contains(muleProject)) {
              launch.terminate();
            }
            break;
          } catch (CoreException e) {
            // A failure reading the configuration or terminating the launch is logged, and the
            // loop then moves on to later launches.
            MuleCorePlugin.logError("There was a problem trying to stop a running project", e);
          }
        }

      }
    }
  }

}
