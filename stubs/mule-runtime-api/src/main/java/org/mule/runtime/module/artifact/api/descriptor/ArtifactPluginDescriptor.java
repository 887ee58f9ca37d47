// Stand-in for outside code: a plug-in of an artifact: its coordinates and where it lies.
package org.mule.runtime.module.artifact.api.descriptor;

import java.net.URL;

public class ArtifactPluginDescriptor implements ArtifactDescriptor {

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

  @Override
  public BundleDescriptor getBundleDescriptor() {
    return new BundleDescriptor.Builder().setGroupId(groupId).setArtifactId(artifactId).setVersion(version)
        .setClassifier("mule-plugin").build();
  }

  /** A plug-in's class loader is made of its jar. */
  @Override
  public ClassLoaderConfiguration getClassLoaderConfiguration() {
    return new ClassLoaderConfiguration(location == null ? new URL[0] : new URL[] {location});
  }
}
