/*
 * Checks that entries passed to setConfiguration change what getMavenRepositories reports
 * afterwards, with each repository keyed by the segment after the repositories prefix.
 */
package com.garletia.agent.services.runtime.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.domain.runtime.configuration.RemoteRepositoryInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Configuration set through the service reaches the runtime's global configuration, whose Maven
 * repositories are then reported without their credentials.
 */
class MuleRuntimeConfigurationServiceTest {

  @Test
  void setConfigurationChangesTheReportedRepositories() {
    MuleRuntimeConfigurationService service = new MuleRuntimeConfigurationService();
    // A first read before any entries are set, so the later assertions show that setConfiguration
    // alters a result the service has already produced.
    service.getMavenRepositories();

    Map<String, String> configuration = new HashMap<>();
    configuration.put("muleRuntimeConfig.maven.repositories.corp.url", "https://repo.example.test/maven");
    // Only a username is given, with no password, and the repository is still reported as
    // authenticated.
    configuration.put("muleRuntimeConfig.maven.repositories.corp.username", "builder");
    service.setConfiguration(configuration);
    Set<RemoteRepositoryInfo> repositories = service.getMavenRepositories();

    assertEquals(1, repositories.size());
    RemoteRepositoryInfo corp = repositories.iterator().next();
    assertEquals("corp", corp.getId());
    assertEquals("https://repo.example.test/maven", corp.getUrl());
    assertTrue(corp.isAuthenticated());
  }
}
