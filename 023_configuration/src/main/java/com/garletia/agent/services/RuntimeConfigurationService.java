package com.garletia.agent.services;

import com.garletia.agent.domain.runtime.configuration.RemoteRepositoryInfo;
import java.util.Map;
import java.util.Set;

/**
 * The contract of the agent service implemented by MuleRuntimeConfigurationService.
 */
public interface RuntimeConfigurationService {

  void setConfiguration(Map<String, String> configurationEntries);

  Set<RemoteRepositoryInfo> getMavenRepositories();
}
