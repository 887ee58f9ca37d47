package org.mule.tooling.client.internal.session.validation;

import java.util.Optional;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

/**
 * What a validation of a call on a component looks at: the component's declaration and model (of type {@code T}), its
 * extension and, when it uses one, the configuration it references.
 */
public class ComponentValidationContext<T> {

  private final ExtensionModel extensionModel;
  private final ConfigurationModel configurationModel;
  private final ConfigurationElementDeclaration configurationDeclaration;
  private final ParameterizedElementDeclaration componentDeclaration;
  private final T componentModel;

  public ComponentValidationContext(ExtensionModel extensionModel, ConfigurationModel configurationModel,
                                    ConfigurationElementDeclaration configurationDeclaration,
                                    ParameterizedElementDeclaration componentDeclaration, T componentModel) {
    this.extensionModel = extensionModel;
    this.configurationModel = configurationModel;
    this.configurationDeclaration = configurationDeclaration;
    this.componentDeclaration = componentDeclaration;
    this.componentModel = componentModel;
  }

  public ExtensionModel getExtensionModel() {
    return extensionModel;
  }

  public Optional<ConfigurationModel> getConfigurationModel() {
    return Optional.ofNullable(configurationModel);
  }

  public Optional<ConfigurationElementDeclaration> getConfigurationDeclaration() {
    return Optional.ofNullable(configurationDeclaration);
  }

  public ParameterizedElementDeclaration getComponentDeclaration() {
    return componentDeclaration;
  }

  public T getComponentModel() {
    return componentModel;
  }
}
