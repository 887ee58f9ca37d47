// Stand-in for outside code: a dependency in a class-loader model.
package org.mule.tools.api.classloader.model;

public class Artifact {

  private ArtifactCoordinates artifactCoordinates;

  public ArtifactCoordinates getArtifactCoordinates() {
    return artifactCoordinates;
  }
}
