package org.mule.tooling.client.bootstrap.internal;

import java.util.Optional;

import org.mule.tooling.client.bootstrap.api.ToolingVersionResolver.ToolingVersion;

/**
 * A resolved tooling version, with the version it replaced when a refresh found a newer one.
 */
public class DefaultToolingVersion implements ToolingVersion {

  private final String version;
  private final String previousVersion;

  public DefaultToolingVersion(String version, String previousVersion) {
    this.version = version;
    this.previousVersion = previousVersion;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public Optional<String> getPreviousVersion() {
    return Optional.ofNullable(previousVersion);
  }

  @Override
  public String toString() {
    return version;
  }
}
