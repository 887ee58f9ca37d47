package org.mule.tooling.agent.rest.client;

import org.apache.maven.artifact.versioning.ComparableVersion;

/**
 * Compares runtime versions; a SNAPSHOT or other qualified version comes before its release.
 */
public final class VersionUtils {

  private VersionUtils() {}

  public static boolean isVersionGreaterOrEqualThan(String version, String otherVersion) {
    return new ComparableVersion(version).compareTo(new ComparableVersion(otherVersion)) >= 0;
  }
}
