/*
 * Builds a Mule Maven client configured from the user's Maven setup plus the repositories a
 * project declares. getConfiguration starts from a base configuration and keeps its remote
 * repositories first. It then appends the project's repositories after resolving them against the
 * Maven settings. It also copies the base's local repository, update policies, settings locations
 * and offline flag. Project repositories with an unparsable URL are logged and skipped rather than
 * failing the build.
 */
package org.mule.tooling.core.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.Optional;

import org.apache.maven.settings.Settings;
import org.eclipse.aether.repository.RemoteRepository;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.internal.MuleMavenClient;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.RepositoryFactory;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.model.IMavenRepositoriesProvider;

public class MavenClientFactory {

  public static MuleMavenClient getMavenClient(IMavenRepositoriesProvider muleProject) {
    MavenConfiguration configuration =
        getConfiguration(muleProject, MavenCore.newUserMavenConfiguration(),
                         MavenCore.getUserSettings());
    MuleMavenClient muleMavenClient = new MuleMavenClient(configuration);
    return muleMavenClient;
  }
  
  public static MavenConfiguration getConfiguration(IMavenRepositoriesProvider muleProject, MavenConfiguration baseConfiguration,
                                                    Settings settings) {
                                                      
    MavenConfiguration.MavenConfigurationBuilder builder = new MavenConfiguration.MavenConfigurationBuilder();

    // Base repositories are added before project ones, so they come first in the resulting list.
    baseConfiguration.getMavenRemoteRepositories().stream().forEach(builder::remoteRepository);

    // Each declared repository is resolved through MavenCore.getRemoteRepository with the settings
    // and then converted; null results from bad URLs are filtered out here.
    muleProject.getProjectRepositories().stream()
        .map(x -> MavenCore.getRemoteRepository(settings, x))
        .map(repo -> createRepository(repo))
        .filter(Objects::nonNull)
        .forEach(builder::remoteRepository);

    builder.localMavenRepositoryLocation(baseConfiguration.getLocalMavenRepositoryLocation());
    builder.forcePolicyUpdateAlways(baseConfiguration.getForcePolicyUpdateAlways());
    builder.forcePolicyUpdateNever(baseConfiguration.getForcePolicyUpdateNever());
    baseConfiguration.getUserSettingsLocation().ifPresent(builder::userSettingsLocation);
    baseConfiguration.getGlobalSettingsLocation().ifPresent(builder::globalSettingsLocation);
    baseConfiguration.getSettingsSecurityLocation().ifPresent(builder::settingsSecurityLocation);
    builder.ignoreArtifactDescriptorRepositories(baseConfiguration.getIgnoreArtifactDescriptorRepositories());
    builder.offlineMode(baseConfiguration.getOfflineMode());
    
    return builder.build();
  }

/**
 * Returns null when the URL cannot be parsed. getPolicy(false) is the release policy and
 * getPolicy(true) the snapshot policy; a missing policy falls back to the matching default from
 * RepositoryFactory.
 */
private static org.mule.maven.client.api.model.RemoteRepository createRepository(RemoteRepository repo) {
  URL url = getUrl(repo);
  return Optional.ofNullable(url)
  .map(repoUrl ->               
    new org.mule.maven.client.api.model.RemoteRepository.RemoteRepositoryBuilder()
      .id(repo.getId())
      .url(repoUrl)
      .releasePolicy(Optional.ofNullable(repo.getPolicy(false))
          .map(policy -> RepositoryFactory.toPolicy(policy))
          .orElse(RepositoryFactory.getDefaultReleasePolicy()))
      .snapshotPolicy(Optional.ofNullable(repo.getPolicy(true))
          .map(policy -> RepositoryFactory.toPolicy(policy))
          .orElse(RepositoryFactory.getDefaultSnapshotPolicy()))
      .build()
  )
  .orElse(null);
}

/**
 * Logs the bad URL and returns null instead of throwing, so callers must handle null.
 */
public static URL getUrl(RemoteRepository repo) {
  try {
    return new URL(repo.getUrl());
  } catch (MalformedURLException e) {
    MuleCorePlugin.logError("Invalid URL: " + repo.getUrl(), e);
  }
  return null;
}

}
