// Stand-in for outside code: a plug-in of an artifact: its coordinates and where it lies.
package org.mule.runtime.module.artifact.api.descriptor;

import java.net.URL;

public class ArtifactPluginDescriptor {

  private final String groupId;
  private final String artifactId;
  private final String version;
  private final URL location;

  public ArtifactPluginDescriptor(String groupId, String artifactId, String version, URL location) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    this.location = location;
  }

  public String getName() {
    return artifactId;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getVersion() {
    return version;
  }

  public URL getLocation() {
    return location;
  }
}
