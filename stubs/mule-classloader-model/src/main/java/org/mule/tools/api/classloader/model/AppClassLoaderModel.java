// Stand-in for outside code: an application's class-loader model: dependencies, extra plug-in dependencies, resources.
package org.mule.tools.api.classloader.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class AppClassLoaderModel {

  private List<Artifact> dependencies = new ArrayList<>();
  private List<Plugin> additionalPluginDependencies;
  private String[] resources;

  public List<Artifact> getDependencies() {
    return dependencies;
  }

  public Optional<List<Plugin>> getAdditionalPluginDependencies() {
    return Optional.ofNullable(additionalPluginDependencies);
  }

  public String[] getResources() {
    return resources;
  }
}
