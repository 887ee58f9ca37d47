/*
 * Context-menu action that runs a Mule project by passing it to RuntimeUiUtils.launchMuleProject;
 * its label and icon are fixed at construction from the project name.
 */
package org.mule.tooling.runtime.ui.contextmenu;

import org.eclipse.jface.action.Action;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.ui.MuleRuntimeImages;
import org.mule.tooling.runtime.ui.RuntimeUiUtils;

public class RunProjectAction extends Action {

  public static final String ID = "org.mule.tooling.runtime.ui.contextmenu.run";
  private IMuleProject muleProject;

  public RunProjectAction(IMuleProject muleProject) {
    super("Run project " + muleProject.getName(), MuleRuntimeImages.getImageDescriptor("icons/launcher/play.png"));
    this.muleProject = muleProject;
  }


  @Override
  public String getId() {
    return ID;
  }

  @Override
  public void run() {
    // Unlike the debug action, no analytics event is recorded here.
    RuntimeUiUtils.launchMuleProject(muleProject);
  }

}
