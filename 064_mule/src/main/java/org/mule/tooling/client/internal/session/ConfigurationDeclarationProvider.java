package org.mule.tooling.client.internal.session;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;

/**
 * Finds the configurations a declaration session declares by their ref-name (a configuration without one answers to no
 * name).
 */
public class ConfigurationDeclarationProvider {

  private final Map<String, ConfigurationElementDeclaration> configurationsByRefName = new LinkedHashMap<>();

  public ConfigurationDeclarationProvider(List<ConfigurationElementDeclaration> configurationElementDeclarations) {
    configurationElementDeclarations.forEach(config -> configurationsByRefName.putIfAbsent(config.getRefName(), config));
  }

  public Optional<ConfigurationElementDeclaration> getConfigDeclaration(String refName) {
    return Optional.ofNullable(configurationsByRefName.get(refName));
  }
}
