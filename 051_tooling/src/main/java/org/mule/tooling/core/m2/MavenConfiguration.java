package org.mule.tooling.core.m2;

import java.io.File;
import java.util.Optional;

import org.mule.tooling.core.m2.internal.MavenCore;

/**
 * The studio's Maven configuration as one object: the local repository and settings paths.
 */
public final class MavenConfiguration {

  private static final MavenConfiguration INSTANCE = new MavenConfiguration();

  private MavenConfiguration() {
  }

  public static MavenConfiguration instance() {
    return INSTANCE;
  }

  public String getLocalRepositoryPath() {
    return MavenCore.getM2repoPath();
  }

  /**
   * The settings the studio resolves with (the user's, with the studio's additions).
   */
  public Optional<String> getUserSettingsPath() {
    return Optional.of(MavenCore.getUserSettingsFile().getAbsolutePath());
  }

  public Optional<String> getSettingsSecurityPath() {
    return MavenCore.getMavenSettingsSecurity().map(File::getAbsolutePath);
  }

  public Optional<String> getGlobalSettingsPath() {
    return MavenCore.getGlobalSettingsFile().map(File::getAbsolutePath);
  }
}
