/*
 * Starts a Mule debug session by flagging the launch as a Mule launch with debugging enabled and
 * handing it to the shared MuleDebuggerService to connect.
 */
package org.mule.tooling.ui.contribution.debugger.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.JavaLaunchDelegate;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;

public class MuleDebuggerLaunchDelegate extends JavaLaunchDelegate {

  @Override
  public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
          throws CoreException {

    // The flags are set before connect so the service sees them on the launch; super.launch is not
    // called here.
    launch.setAttribute("mule-launch", "true");
    launch.setAttribute("mule.debug.enable", "true");
    MuleDebuggerService.getDefault().connect(launch);

  }
}
