/*
 * Bridges agent-supplied settings and the runtime's global configuration. setConfiguration writes
 * each entry as a JVM system property and then resets GlobalConfigLoader. getMavenRepositories
 * reads the loader's Maven remote repositories and turns each into a RemoteRepositoryInfo. Start
 * and stop do nothing, and no internal message handlers are offered.
 */
package com.garletia.agent.services.runtime.configuration;

import com.google.common.collect.ImmutableList;
import com.google.inject.Singleton;
import com.garletia.agent.domain.runtime.configuration.RemoteRepositoryInfo;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.RuntimeConfigurationService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.globalconfig.api.GlobalConfigLoader;

@Named("mule.agent.runtime.configuration.service")
@Singleton
public class MuleRuntimeConfigurationService extends ConfigurableAgentService
    implements RuntimeConfigurationService {

  @Override
  protected void doStart() throws MuleException {
    // Nothing to do
  }

  @Override
  protected void doStop() throws MuleException {
    // Nothing to do
  }

  @Override
  public void setConfiguration(Map<String, String> configurationEntries) {
    // Properties are process-wide and overwrite any existing value under the same key; a null key
    // or value makes System.setProperty throw, and the loader reset below is then skipped.
    configurationEntries.entrySet().forEach(entry -> System.setProperty(entry.getKey(), entry.getValue()));
    GlobalConfigLoader.reset();
  }

  @Override
  public Set<RemoteRepositoryInfo> getMavenRepositories() {
    // Results go into a set, so repositories whose infos compare equal appear once.
    return GlobalConfigLoader.getMavenConfig().getMavenRemoteRepositories().stream()
        .map(repository -> {
          RemoteRepositoryInfo.RemoteRepositoryInfoBuilder builder = new RemoteRepositoryInfo.RemoteRepositoryInfoBuilder();
          builder.withId(repository.getId());
          builder.withUrl(repository.getUrl().toExternalForm());
          // Only the presence of authentication is recorded; no credential values reach the
          // builder.
          repository.getAuthentication().ifPresent(authentication -> {
            builder.withAuthentication();
          });
          return builder.build();
        })
        .collect(Collectors.toSet());
  }

  @Override
  public List<InternalMessageHandler> getInternalHandlers() {
    return ImmutableList.of();
  }
}
