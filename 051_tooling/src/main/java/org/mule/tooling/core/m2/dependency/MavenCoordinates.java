package org.mule.tooling.core.m2.dependency;

import java.util.Optional;

/**
 * Maven coordinates of an artifact: group, artifact and version, with optional type and classifier.
 */
public interface MavenCoordinates {

  String getGroupId();

  String getArtifactId();

  String getVersion();

  Optional<String> getType();

  Optional<String> getClassifier();
}
