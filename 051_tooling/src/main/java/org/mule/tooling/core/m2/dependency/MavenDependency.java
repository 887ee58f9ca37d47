package org.mule.tooling.core.m2.dependency;

import java.util.Optional;

import org.apache.maven.model.Repository;

/**
 * Maven coordinates plus scope, optional POM fields and repositories. An absent Optional means the
 * field is not specified.
 */
public interface MavenDependency extends MavenCoordinates {

  public String getGroupId();

  public String getArtifactId();

  public String getVersion();

  public Scope getScope();
  
  public Optional<String> getType();
  
  public Optional<String> getSystemPath();
  
  public Optional<Boolean> isOptional();
  
  public Optional<String> getClassifier();
  
  /** The repository the dependency's releases come from; none when the dependency names none. */
  default Repository getReleaseRepository() {
    return null;
  }

  default Repository getSnapshotsRepository() {
    return null;
  }

  /**
   * Whether the dependency is a shared library of the application (visible to its plug-ins).
   */
  default boolean isSharedDependency() {
    return false;
  }

  /**
   * The dependencies it excludes, as "groupId:artifactId".
   */
  default java.util.List<String> getExclusions() {
    return java.util.Collections.emptyList();
  }

  /** Whether the version is a snapshot ("-SNAPSHOT" at its end). */
  default boolean isSnapshot() {
    return getVersion() != null && getVersion().endsWith("-SNAPSHOT");
  }

  /** "groupId:artifactId:version", as logged and tracked. */
  default String asString() {
    return org.mule.tooling.core.m2.utils.MavenUtils.getGavString(this);
  }

  public enum Scope {
    COMPILE, TEST, RUNTIME, SYSTEM, PROVIDED, IMPORT;

    /**
     * PROVIDED gives "provided", the lowercase form used in POM files.
     */
    public String asString() {
      return toString().toLowerCase();
    }

    /**
     * Matches case-insensitively; unknown text returns null, and a null argument throws
     * NullPointerException.
     */
    public static Scope value(String scope) {
      switch (scope.toLowerCase()) {
        case "compile":
          return COMPILE;
        case "test":
          return TEST;
        case "runtime":
          return RUNTIME;
        case "system":
          return SYSTEM;
        case "provided":
          return PROVIDED;
        case "import":
          return IMPORT;
        default:
          return null;
      }
    }
  }
}
