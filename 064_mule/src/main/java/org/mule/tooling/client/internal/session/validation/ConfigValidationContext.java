package org.mule.tooling.client.internal.session.validation;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;

/**
 * What a validation of a call on a configuration looks at: the configuration's declaration, its model and extension.
 */
public class ConfigValidationContext {

  private final ExtensionModel extensionModel;
  private final ConfigurationModel configurationModel;
  private final ConfigurationElementDeclaration configurationDeclaration;

  public ConfigValidationContext(ExtensionModel extensionModel, ConfigurationModel configurationModel,
                                 ConfigurationElementDeclaration configurationDeclaration) {
    this.extensionModel = extensionModel;
    this.configurationModel = configurationModel;
    this.configurationDeclaration = configurationDeclaration;
  }

  public ExtensionModel getExtensionModel() {
    return extensionModel;
  }

  public ConfigurationModel getConfigurationModel() {
    return configurationModel;
  }

  public ConfigurationElementDeclaration getConfigurationDeclaration() {
    return configurationDeclaration;
  }
}
