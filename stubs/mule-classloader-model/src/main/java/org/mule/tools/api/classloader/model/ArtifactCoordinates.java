// Stand-in for outside code: Maven coordinates in a class-loader model.
package org.mule.tools.api.classloader.model;

public class ArtifactCoordinates {

  private String groupId;
  private String artifactId;
  private String version;
  private String classifier;

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }

  public String getClassifier() {
    return classifier;
  }
}
