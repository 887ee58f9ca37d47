package org.mule.tooling.api.request.values;

import java.util.Optional;

import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ConnectionElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

/**
 * Asks for the values of a value provider of a configuration, a connection or a component. The element is kept
 * in the slot of its kind, so that it survives the trip to the agent with its type; an element of another kind
 * fills no slot.
 */
public class ValuesRequest {

  private ConfigurationElementDeclaration configurationElementDeclaration;
  private ConnectionElementDeclaration connectionElementDeclaration;
  private ComponentElementDeclaration componentElementDeclaration;
  private String providerName;

  public ValuesRequest(String providerName) {
    this.providerName = providerName;
  }

  public ValuesRequest(ParameterizedElementDeclaration element, String providerName) {
    this(providerName);
    if (element instanceof ConfigurationElementDeclaration) {
      this.configurationElementDeclaration = (ConfigurationElementDeclaration) element;
    } else if (element instanceof ConnectionElementDeclaration) {
      this.connectionElementDeclaration = (ConnectionElementDeclaration) element;
    } else if (element instanceof ComponentElementDeclaration) {
      this.componentElementDeclaration = (ComponentElementDeclaration) element;
    }
  }

  public String getProviderName() {
    return providerName;
  }

  public Optional<ConfigurationElementDeclaration> getConfigurationElementDeclaration() {
    return Optional.ofNullable(configurationElementDeclaration);
  }

  public Optional<ConnectionElementDeclaration> getConnectionElementDeclaration() {
    return Optional.ofNullable(connectionElementDeclaration);
  }

  public Optional<ComponentElementDeclaration> getComponentElementDeclaration() {
    return Optional.ofNullable(componentElementDeclaration);
  }

  /**
   * The element of whichever kind the request holds.
   */
  public Optional<? extends ParameterizedElementDeclaration> getParameterizedElementDeclaration() {
    if (configurationElementDeclaration != null) {
      return getConfigurationElementDeclaration();
    }
    if (connectionElementDeclaration != null) {
      return getConnectionElementDeclaration();
    }
    return getComponentElementDeclaration();
  }
}
