/*
 * Builds a flat map of runtime environment properties for the plugin, mixing fixed values with the
 * worker id and the two versions read from the injected AdministrationService. Each call to toMap
 * queries the service again and returns a new map with six keys.
 */
package com.garletia.agent.ubp.plugin.service.configuration;

import com.garletia.agent.services.AdministrationService;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class EnvironmentConfiguration {
  /**
   * Placed in the map when the service reports no server id, so the worker id entry is never null.
   */
  public static final String UNKNOWN = "UNKNOWN";
  private final AdministrationService administrationService;

  public EnvironmentConfiguration(AdministrationService administrationService) {
    this.administrationService = administrationService;
  }

  public Map<String, Object> toMap() {
    Map<String, Object> configuration = new HashMap<>();

    configuration.put("mulesoft.worker.id", resolveWorkerId());
    configuration.put("mulesoft.ingest.namespace", "runtime");
    configuration.put("mulesoft.deployment.type", "hybrid");
    // These two version values are stored exactly as the service returns them, so they may be
    // null.
    configuration.put("mulesoft.mule.version", this.administrationService.getMuleVersion());
    configuration.put("mulesoft.mule_agent.version", this.administrationService.getAgentVersion());
    configuration.put("mulesoft.ubb_plugin.version", "1.0.8");

    return configuration;
  }

  private String resolveWorkerId() {
    return Optional.ofNullable(administrationService.getMuleServerId()).orElse(UNKNOWN);
  }
}
