/*
 * Carries the four parts of a declaration session from the code that builds it to the code that
 * sets the session up, with one getter per part.
 */
package org.mule.tooling.client.internal.session;

import java.util.List;
import java.util.Map;

import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.TopLevelParameterDeclaration;
import org.mule.tooling.client.api.descriptors.dependency.Dependency;

/**
 * What a declaration session is made of: the configurations and global parameters it declares, the plug-ins it depends
 * on and its properties.
 */
public class DeclarationSessionConfig {

  /**
   * The final fields hold the same references for the object's whole life, but the lists
   * themselves may still change.
   */
  private final List<ConfigurationElementDeclaration> configurationElementDeclarations;
  private final List<TopLevelParameterDeclaration> globalParameterDeclarations;
  private final List<Dependency> dependencies;
  private final Map<String, String> sessionProperties;

  /**
   * Stores each argument by reference without checking or copying it, so a null stays null and a
   * collection changed by its owner afterwards is seen through the getters.
   */
  public DeclarationSessionConfig(List<ConfigurationElementDeclaration> configurationElementDeclarations,
                                  List<TopLevelParameterDeclaration> globalParameterDeclarations, List<Dependency> dependencies,
                                  Map<String, String> sessionProperties) {
    this.configurationElementDeclarations = configurationElementDeclarations;
    this.globalParameterDeclarations = globalParameterDeclarations;
    this.dependencies = dependencies;
    this.sessionProperties = sessionProperties;
  }

  public List<ConfigurationElementDeclaration> getConfigurationElementDeclarations() {
    return configurationElementDeclarations;
  }

  public List<TopLevelParameterDeclaration> getGlobalParameterDeclarations() {
    return globalParameterDeclarations;
  }

  public List<Dependency> getDependencies() {
    return dependencies;
  }

  public Map<String, String> getSessionProperties() {
    return sessionProperties;
  }
}
