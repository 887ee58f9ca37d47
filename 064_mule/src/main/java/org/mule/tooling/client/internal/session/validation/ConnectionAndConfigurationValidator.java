/*
 * Validates that a component call which needs a configuration, or a connection, references one
 * that exists in the session. Declarations that are not components are skipped. Both needs and the
 * error prefix are suppliers read inside validate, so values set by validators run earlier are
 * seen. Checks run in order: a reference is given, the configuration is found, then the connection
 * exists. The first to fail throws.
 */
package org.mule.tooling.client.internal.session.validation;

import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.tooling.client.internal.session.ConfigurationDeclarationProvider;

/**
 * Checks that a component whose resolution needs a configuration (or a connection) references a configuration of the
 * session (one with a connection). The needs are read when validating, as earlier validators may set them.
 */
public class ConnectionAndConfigurationValidator implements Validators.ComponentValidator {

  private final ParameterizedElementDeclaration declaration;
  private final ConfigurationDeclarationProvider configurationDeclarationProvider;
  /**
   * A connection need is enough on its own to require a configuration reference.
   */
  private final Supplier<Boolean> requiresConnection;
  private final Supplier<Boolean> requiresConfiguration;
  /**
   * Evaluated only when an exception is built.
   */
  private final Supplier<String> errorLocationPrefix;

  public ConnectionAndConfigurationValidator(ParameterizedElementDeclaration declaration,
                                             ConfigurationDeclarationProvider configurationDeclarationProvider,
                                             Supplier<Boolean> requiresConnection, Supplier<Boolean> requiresConfiguration,
                                             Supplier<String> errorLocationPrefix) {
    this.declaration = declaration;
    this.configurationDeclarationProvider = configurationDeclarationProvider;
    this.requiresConnection = requiresConnection;
    this.requiresConfiguration = requiresConfiguration;
    this.errorLocationPrefix = errorLocationPrefix;
  }

  @Override
  public void validate(ComponentValidationContext<?> context) throws SessionCallValidationException {
    // Only component declarations carry a config reference; any other declaration passes
    // unchecked.
    if (!(declaration instanceof ComponentElementDeclaration)) {
      return;
    }
    // Read once; requiresConfiguration is read only when no connection is needed, because of the
    // short-circuit.
    boolean connection = requiresConnection.get();
    if (!connection && !requiresConfiguration.get()) {
      return;
    }
    String configRef = ((ComponentElementDeclaration<?>) declaration).getConfigRef();
    // A null or empty reference fails with MISSING_REQUIRED_PARAMETERS.
    if (StringUtils.isEmpty(configRef)) {
      throw new SessionCallValidationException(String.format("%s requires a configuration but none is referenced",
                                                             errorLocationPrefix.get()),
                                               "There is no configuration referenced",
                                               FailureCode.MISSING_REQUIRED_PARAMETERS.getName());
    }
    // The reference is looked up by name among the session's configurations; an absent one fails
    // with COMPONENT_NOT_FOUND.
    Optional<ConfigurationElementDeclaration> config = configurationDeclarationProvider.getConfigDeclaration(configRef);
    if (!config.isPresent()) {
      throw new SessionCallValidationException(String.format("%s references a configuration: '%s' that is not in the session",
                                                             errorLocationPrefix.get(), configRef),
                                               "Configuration referenced is not present",
                                               FailureCode.COMPONENT_NOT_FOUND.getName());
    }
    // The connection is checked only when one is needed; a configuration alone with no connection
    // passes when only a configuration is required.
    if (connection && !config.get().getConnection().isPresent()) {
      throw new SessionCallValidationException(String.format("%s requires a connection but the configuration: '%s' has none",
                                                             errorLocationPrefix.get(), configRef),
                                               "Configuration referenced does not have connection",
                                               FailureCode.COMPONENT_NOT_FOUND.getName());
    }
  }
}
