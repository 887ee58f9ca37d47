/*
 * Resolves a Location against the configuration and global parameter lists given at construction,
 * which are kept as given rather than copied; the shorter constructors use empty lists for what
 * they omit. Configurations are searched first by ref name, and a name a configuration owns is
 * never looked up among global parameters, even when the path below it does not resolve.
 */
package org.mule.tooling.client.internal.session;

import static java.util.Collections.emptyList;

import java.util.List;
import java.util.Optional;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.app.declaration.api.TopLevelParameterDeclaration;
import org.mule.runtime.metadata.api.locator.ComponentLocator;

/**
 * Finds the session's global elements by location: a configuration or a global parameter by its name, and a
 * configuration's connection at {@code <config>/connection}.
 */
public class DeclarationSessionComponentLocator implements ComponentLocator<ElementDeclaration> {

  private static final String CONNECTION = "connection";

  private final List<ConfigurationElementDeclaration> configurationElementDeclarations;
  private final List<TopLevelParameterDeclaration> globalParameterDeclarations;

  public DeclarationSessionComponentLocator() {
    this(emptyList(), emptyList());
  }

  public DeclarationSessionComponentLocator(List<ConfigurationElementDeclaration> configurationElementDeclarations) {
    this(configurationElementDeclarations, emptyList());
  }

  public DeclarationSessionComponentLocator(List<ConfigurationElementDeclaration> configurationElementDeclarations,
                                            List<TopLevelParameterDeclaration> globalParameterDeclarations) {
    this.configurationElementDeclarations = configurationElementDeclarations;
    this.globalParameterDeclarations = globalParameterDeclarations;
  }

  @Override
  public Optional<ElementDeclaration> get(Location location) {
    String globalName = location.getGlobalName();
    List<String> parts = location.getParts();
    // The first configuration with that ref name wins; one whose ref name is null never matches.
    Optional<ConfigurationElementDeclaration> config = configurationElementDeclarations.stream()
        .filter(c -> globalName.equals(c.getRefName())).findFirst();
    if (config.isPresent()) {
      if (parts.isEmpty()) {
        return Optional.of(config.get());
      }
      // Only the exact path config/connection reaches the connection, and a configuration without
      // one gives empty; myConfig/connection/x, for example, gives empty.
      if (parts.size() == 1 && CONNECTION.equals(parts.get(0))) {
        return config.get().getConnection().map(connection -> (ElementDeclaration) connection);
      }
      return Optional.empty();
    }
    // A global parameter has no children, so a path such as myParam/x gives empty.
    if (!parts.isEmpty()) {
      return Optional.empty();
    }
    return globalParameterDeclarations.stream().filter(p -> globalName.equals(p.getRefName()))
        .map(p -> (ElementDeclaration) p).findFirst();
  }
}
