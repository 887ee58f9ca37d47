// Stand-in for outside code: the runtime's Maven client (only the members the parts call).
package org.mule.maven.client.api.model;

import java.util.Optional;
import java.util.ArrayList;
import java.io.File;
import java.util.Collections;
import java.util.List;

public class MavenConfiguration {

  private final List<RemoteRepository> remoteRepositories;

  public MavenConfiguration(List<RemoteRepository> remoteRepositories) {
    this.remoteRepositories = Collections.unmodifiableList(remoteRepositories);
  }

  public List<RemoteRepository> getMavenRemoteRepositories() {
    return remoteRepositories;
  }

  private File localMavenRepositoryLocation;
  private File userSettingsLocation;
  private File settingsSecurityLocation;
  private String globalChecksumPolicy;
  private boolean forcePolicyUpdateNever;
  private boolean ignoreArtifactDescriptorRepositories = true;
  private File globalSettingsLocation;

  public static MavenConfigurationBuilder newMavenConfigurationBuilder() {
    return new MavenConfigurationBuilder();
  }

  public File getLocalMavenRepositoryLocation() {
    return localMavenRepositoryLocation;
  }

  public Optional<File> getUserSettingsLocation() {
    return Optional.ofNullable(userSettingsLocation);
  }

  public Optional<File> getSettingsSecurityLocation() {
    return Optional.ofNullable(settingsSecurityLocation);
  }

  public Optional<File> getGlobalSettingsLocation() {
    return Optional.ofNullable(globalSettingsLocation);
  }

  public Optional<String> getGlobalChecksumPolicy() {
    return Optional.ofNullable(globalChecksumPolicy);
  }

  public boolean getForcePolicyUpdateNever() {
    return forcePolicyUpdateNever;
  }

  public boolean getIgnoreArtifactDescriptorRepositories() {
    return ignoreArtifactDescriptorRepositories;
  }

  private boolean forcePolicyUpdateAlways;
  private boolean offlineMode;

  public boolean getForcePolicyUpdateAlways() {
    return forcePolicyUpdateAlways;
  }

  public boolean getOfflineMode() {
    return offlineMode;
  }

  /** Builder of a configuration; remote repositories keep the order they are added in. */
  public static class MavenConfigurationBuilder {

    private final List<RemoteRepository> remoteRepositories = new ArrayList<>();
    private File localMavenRepositoryLocation;
    private File userSettingsLocation;
    private File settingsSecurityLocation;
    private String globalChecksumPolicy;
    private boolean forcePolicyUpdateNever;
    private boolean ignoreArtifactDescriptorRepositories = true;
    private File globalSettingsLocation;

    public MavenConfigurationBuilder globalSettingsLocation(File globalSettingsLocation) {
      this.globalSettingsLocation = globalSettingsLocation;
      return this;
    }

    public MavenConfigurationBuilder localMavenRepositoryLocation(File localMavenRepositoryLocation) {
      this.localMavenRepositoryLocation = localMavenRepositoryLocation;
      return this;
    }

    public MavenConfigurationBuilder remoteRepository(RemoteRepository remoteRepository) {
      remoteRepositories.add(remoteRepository);
      return this;
    }

    public MavenConfigurationBuilder userSettingsLocation(File userSettingsLocation) {
      this.userSettingsLocation = userSettingsLocation;
      return this;
    }

    public MavenConfigurationBuilder settingsSecurityLocation(File settingsSecurityLocation) {
      this.settingsSecurityLocation = settingsSecurityLocation;
      return this;
    }

    public MavenConfigurationBuilder globalChecksumPolicy(String globalChecksumPolicy) {
      this.globalChecksumPolicy = globalChecksumPolicy;
      return this;
    }

    public MavenConfigurationBuilder forcePolicyUpdateNever(boolean forcePolicyUpdateNever) {
      this.forcePolicyUpdateNever = forcePolicyUpdateNever;
      return this;
    }

    private boolean forcePolicyUpdateAlways;
    private boolean offlineMode;

    public MavenConfigurationBuilder forcePolicyUpdateAlways(boolean forcePolicyUpdateAlways) {
      this.forcePolicyUpdateAlways = forcePolicyUpdateAlways;
      return this;
    }

    public MavenConfigurationBuilder offlineMode(boolean offlineMode) {
      this.offlineMode = offlineMode;
      return this;
    }

    public MavenConfigurationBuilder ignoreArtifactDescriptorRepositories(boolean ignoreArtifactDescriptorRepositories) {
      this.ignoreArtifactDescriptorRepositories = ignoreArtifactDescriptorRepositories;
      return this;
    }

    public MavenConfiguration build() {
      if (localMavenRepositoryLocation == null) {
        throw new IllegalStateException("A local Maven repository location is required");
      }
      MavenConfiguration configuration = new MavenConfiguration(remoteRepositories);
      configuration.localMavenRepositoryLocation = localMavenRepositoryLocation;
      configuration.userSettingsLocation = userSettingsLocation;
      configuration.settingsSecurityLocation = settingsSecurityLocation;
      configuration.globalChecksumPolicy = globalChecksumPolicy;
      configuration.forcePolicyUpdateNever = forcePolicyUpdateNever;
      configuration.ignoreArtifactDescriptorRepositories = ignoreArtifactDescriptorRepositories;
      configuration.globalSettingsLocation = globalSettingsLocation;
      configuration.forcePolicyUpdateAlways = forcePolicyUpdateAlways;
      configuration.offlineMode = offlineMode;
      return configuration;
    }
  }
}
