/*
 * Holds what a configuration call's validators read: the extension, the configuration's model and
 * its declaration.
 */
package org.mule.tooling.client.internal.session.validation;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;

/**
 * What a validation of a call on a configuration looks at: the configuration's declaration, its model and extension.
 */
public class ConfigValidationContext extends ValidationContext<ConfigurationModel> {

  private final ConfigurationElementDeclaration configurationDeclaration;

  public ConfigValidationContext(ExtensionModel extensionModel, ConfigurationModel configurationModel,
                                 ConfigurationElementDeclaration configurationDeclaration) {
    super(extensionModel, configurationModel);
    this.configurationDeclaration = configurationDeclaration;
  }

  /**
   * The model given to the base class, returned with its configuration type.
   */
  public ConfigurationModel getConfigurationModel() {
    return getModel();
  }

  public ConfigurationElementDeclaration getConfigDeclaration() {
    return configurationDeclaration;
  }
}
