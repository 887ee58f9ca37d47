package org.mule.tooling.client.internal.session.validation;

import java.util.Optional;

import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

/**
 * What a validation of a call on a component looks at: the component's declaration and model (of type {@code T}), its
 * extension and, when it uses one, the configuration it references.
 */
public class ComponentValidationContext<T> extends ValidationContext<T> {

  private final ConfigurationModel configurationModel;
  private final ConfigurationElementDeclaration referencedConfig;
  private final ParameterizedElementDeclaration componentDeclaration;

  public ComponentValidationContext(ExtensionModel extensionModel, ConfigurationModel configurationModel,
                                    ConfigurationElementDeclaration referencedConfig,
                                    ParameterizedElementDeclaration componentDeclaration, T componentModel) {
    super(extensionModel, componentModel);
    this.configurationModel = configurationModel;
    this.referencedConfig = referencedConfig;
    this.componentDeclaration = componentDeclaration;
  }

  public Optional<ConfigurationModel> getConfigurationModel() {
    return Optional.ofNullable(configurationModel);
  }

  public Optional<ConfigurationElementDeclaration> getReferencedConfig() {
    return Optional.ofNullable(referencedConfig);
  }

  public ParameterizedElementDeclaration getComponentDeclaration() {
    return componentDeclaration;
  }

  /** The component's model when it is a component (an operation or a source), empty for a configuration. */
  public Optional<ComponentModel> getComponentModel() {
    return getModel() instanceof ComponentModel ? Optional.of((ComponentModel) getModel()) : Optional.empty();
  }
}
