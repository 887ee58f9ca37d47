/*
 * Context-menu action that starts a Mule project in debug mode. It records an analytics event with
 * the project's server label and debugger version, then asks RuntimeUiUtils for the project's
 * launch configuration types. It launches the configuration found for the first type through
 * DebugUITools in debug mode, and shows an error dialog when no type comes back.
 */
package org.mule.tooling.runtime.ui.contextmenu;

import java.util.List;
import java.util.Optional;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.ui.MuleRuntimeImages;
import org.mule.tooling.runtime.ui.RuntimeUiUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class DebugProjectAction extends Action {

  public static final String ID = "org.mule.tooling.runtime.ui.contextmenu.debug";
  private IMuleProject muleProject;

  public DebugProjectAction(IMuleProject muleProject) {
    super("Debug project " + muleProject.getName(), MuleRuntimeImages.getImageDescriptor("icons/launcher/debug.png"));
    this.muleProject = muleProject;
  }

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public void run() {
    // The event is tracked before any check, so it is recorded even when no launch follows.
    AnalyticsRecordsFactory
        .single(Events.DEBUG_MULE_APPLICATION, "from", "canvas", "runtimeVersion",
                muleProject.getServerDefinition().getLabel(), "debuggerVersion", muleProject.getServerDefinition().getDebuggerVersion())
        .track();
    List<String> muleLaunchConfigTypes = RuntimeUiUtils.getMuleLaunchConfigTypes(muleProject);
    // Null and empty are treated alike; either means there is nothing to launch.
    if (muleLaunchConfigTypes == null || muleLaunchConfigTypes.isEmpty()) {
      WidgetUtils.showException("Unable to debug project",
                                "Cannot debug project '" + muleProject.getName()
                                    + "'. The project may have classpath issues or the workspace may be corrupt.");
    } else {
      Optional<ILaunchConfiguration> maybeConfig =
          RuntimeUiUtils.findLaunchConfiguration(muleProject, muleLaunchConfigTypes.get(0));
      // If no configuration matches, the action ends without any message to the user.
      maybeConfig.ifPresent(c -> DebugUITools.launch(c, ILaunchManager.DEBUG_MODE));
    }
  }

}
