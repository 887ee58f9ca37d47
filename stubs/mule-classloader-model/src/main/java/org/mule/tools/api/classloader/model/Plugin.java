// Stand-in for outside code: a plug-in with the extra dependencies the application gives it.
package org.mule.tools.api.classloader.model;

import java.util.ArrayList;
import java.util.List;

public class Plugin {

  private String groupId;
  private String artifactId;
  private List<Artifact> additionalDependencies = new ArrayList<>();

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public List<Artifact> getAdditionalDependencies() {
    return additionalDependencies;
  }
}
