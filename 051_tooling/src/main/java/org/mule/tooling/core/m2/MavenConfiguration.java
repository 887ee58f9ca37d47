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

  /**
   * The settings a file holds; null when the file is missing or is no settings file.
   */
  public org.apache.maven.settings.Settings getSettings(java.io.File settingsFile) {
    if (!settingsFile.isFile()) {
      return null;
    }
    try (java.io.InputStream in = new java.io.FileInputStream(settingsFile)) {
      return new org.apache.maven.settings.io.xpp3.SettingsXpp3Reader().read(in, true);
    } catch (java.io.IOException | org.codehaus.plexus.util.xml.pull.XmlPullParserException e) {
      return null;
    }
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
