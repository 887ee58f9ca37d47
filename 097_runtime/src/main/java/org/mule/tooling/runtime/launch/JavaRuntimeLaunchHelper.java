/*
 * Chooses the Java runtime for a Mule launch and reads runtime versions through the injected
 * JavaRuntimeResolver. getLaunchVMInstall tries three sources in order: the JRE container named in
 * the launch configuration, then the newest runtime among the launched projects, then the
 * resolver's default. The private helpers compare runtimes through getVersion.
 */
package org.mule.tooling.runtime.launch;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.jvm.JavaRuntimeResolver;
import org.mule.tooling.core.model.IMuleProject;
import org.osgi.framework.Version;

public class JavaRuntimeLaunchHelper {

  private final JavaRuntimeResolver javaRuntimeResolver;

  public JavaRuntimeLaunchHelper(JavaRuntimeResolver javaRuntimeResolver) {

    this.javaRuntimeResolver = javaRuntimeResolver;
  }

  public IVMInstall getLaunchVMInstall(ILaunchConfiguration configuration, List<IMuleProject> projectsToLaunch)
      throws CoreException {

    // Map.get gives null when the configuration pins no JRE. That leads straight to the
    // project-based choice, and so does a container name the resolver maps to null, because map
    // turns a null result into an empty Optional.
    String launchConfigContainerName = (String)configuration.getAttributes().get(IJavaLaunchConfigurationConstants.ATTR_JRE_CONTAINER_PATH);
    Optional<IVMInstall> launchConfigurationInstall = Optional.ofNullable(launchConfigContainerName)
        .map(name -> javaRuntimeResolver.getVmInstall(name));
    // A null from the project scan, as with an empty project list or every project failing, falls
    // through to the default runtime.
    return Optional.ofNullable(launchConfigurationInstall.orElseGet(() -> getVMInstall(projectsToLaunch)))
        .orElseGet(() -> javaRuntimeResolver.getDefaultVmInstall());
  }

  public Version getVersion(IVMInstall vmInstall) {
    return Version.parseVersion(javaRuntimeResolver.getVersion(vmInstall));
  }

  private IVMInstall getVMInstall(List<IMuleProject> projectsToLaunch) {
    IVMInstall highestVersionInstall = null;
    for (IMuleProject project : projectsToLaunch) {
      try {
        IVMInstall projectInstall = getVMInstall(project);
        // Only a strictly greater version replaces the current pick, so for projects on 1.8.0,
        // 11.0.2 and 11.0.2 the first 11.0.2 install wins. A project that throws is logged and
        // skipped.
        highestVersionInstall = highestVersionInstall == null || isNewerVersion(projectInstall, highestVersionInstall) ? projectInstall
            : highestVersionInstall;
      } catch (CoreException e) {
        MuleCorePlugin.logError("There was a problem resolving the Java runtime configured for project " + project.getName(), e);
      }
    }
    return highestVersionInstall;
  }

  private boolean isNewerVersion(IVMInstall projectInstall, IVMInstall otherVmInstall) {
    if (getVersion(projectInstall).compareTo(getVersion(otherVmInstall)) > 0) {
      return true;
    }
    return false;
  }

  private IVMInstall getVMInstall(IMuleProject muleProject) throws CoreException {
    return javaRuntimeResolver.getVmInstall(muleProject);
  }

}
