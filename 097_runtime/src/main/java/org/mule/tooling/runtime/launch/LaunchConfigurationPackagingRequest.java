/*
 * Wraps another PackagingRequest so that packaging driven by a launch configuration writes into
 * the target server's staging area and can read options from the configuration. The project and
 * every flag are forwarded to the wrapped request. getOutputFile derives its folder from the
 * server definition in the launch configuration, and getOption falls back to the configuration's
 * attributes. equals and hashCode cover both the wrapped request and the configuration.
 */
package org.mule.tooling.runtime.launch;

import java.io.File;
import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.IServerDefinition;

public class LaunchConfigurationPackagingRequest implements PackagingRequest {

  private final PackagingRequest decorated;
  private final ILaunchConfiguration launchConfiguration;

  public LaunchConfigurationPackagingRequest(PackagingRequest decorated, ILaunchConfiguration launchConfiguration) {
    this.decorated = decorated;
    this.launchConfiguration = launchConfiguration;
  }

  @Override
  public IMuleProject getProject() {
    return decorated.getProject();
  }

  public Optional<File> getOutputFile() {
    IServerDefinition serverDefinition = RuntimeUtils.getServerDefinition(launchConfiguration);
    IMuleProject muleProject = decorated.getProject();
    // Application projects stage under the server's apps folder; any other kind, such as a domain,
    // stages under its domains folder.
    File outputFile = MuleProjectKind.APPLICATION.classifies(muleProject)
        ? DeploymentHelper.getMuleAppsFolder(serverDefinition)
        : DeploymentHelper.getMuleDomainsFolder(serverDefinition);
    // Optional.of is used, so the result is never empty: a staging folder inside the chosen folder
    // is returned for every project.
    return Optional.of(DeploymentHelper.getStagingFolder(outputFile));
  }

  @Override
  public boolean isLightweight() {
    return decorated.isLightweight();
  }

  @Override
  public boolean attachSources() {
    return decorated.attachSources();
  }

  @Override
  public boolean includeLinkedProjects() {
    return decorated.includeLinkedProjects();
  }

  @Override
  public boolean onlySources() {
    return decorated.onlySources();
  }

  @Override
  public Optional<Object> getOption(String key) {
    // orElse evaluates getAttribute on every call, so the configuration is read even when the
    // wrapped request already holds the option. A null from both sides yields an empty Optional.
    return Optional.ofNullable(decorated.getOption(key).orElse(getAttribute(key)));
  }

  @Override
  public boolean useLocalRepo() {
    return decorated.useLocalRepo();
  }



  /**
   * Reads the raw attribute value for key from the launch configuration. A read failure is logged
   * and reported as null, which getOption turns into an absent option.
   */
  private Object getAttribute(String key) {
    try {
      return launchConfiguration.getAttributes().get(key);
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem reading launch configuration attribute " + key, e);
      return null;
    }
  }

  @Override
  public boolean checkMavenVersion() {
    return decorated.checkMavenVersion();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((decorated == null) ? 0 : decorated.hashCode());
    result = prime * result + ((launchConfiguration == null) ? 0 : launchConfiguration.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    LaunchConfigurationPackagingRequest other = (LaunchConfigurationPackagingRequest)obj;
    if (decorated == null) {
      if (other.decorated != null)
        return false;
    } else if (!decorated.equals(other.decorated))
      return false;
    if (launchConfiguration == null) {
      if (other.launchConfiguration != null)
        return false;
    } else if (!launchConfiguration.equals(other.launchConfiguration))
      return false;
    return true;
  }
}
