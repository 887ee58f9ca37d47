package org.mule.tooling.messageflow.editpart;

import java.util.Objects;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * A collapsed container: the project and configuration it is in, by name, and its path in the configuration. Two
 * definitions are equal when all three are; the path follows the container when it moves, so the hash leaves it out.
 */
public class CollapsibleContainerDefinition {

  private final String appName;
  private final String configName;
  private String path;

  public CollapsibleContainerDefinition(String appName, String configName, String path) {
    this.appName = appName;
    this.configName = configName;
    this.path = path;
  }

  public CollapsibleContainerDefinition(IMuleProject muleProject, MuleConfiguration muleConfiguration, MulePath path) {
    this(muleProject.getName(), muleConfiguration.getName(), path.toPath());
  }

  public String getAppName() {
    return appName;
  }

  public String getConfigName() {
    return configName;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CollapsibleContainerDefinition)) {
      return false;
    }
    CollapsibleContainerDefinition other = (CollapsibleContainerDefinition) obj;
    return Objects.equals(appName, other.appName) && Objects.equals(configName, other.configName)
        && Objects.equals(path, other.path);
  }

  @Override
  public int hashCode() {
    return Objects.hash(appName, configName);
  }
}
