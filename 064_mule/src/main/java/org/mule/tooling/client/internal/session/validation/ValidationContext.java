package org.mule.tooling.client.internal.session.validation;

import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;

/**
 * What every validation of a session call looks at: the extension and the model of the element called (of type
 * {@code T}), both as a parameterized model and as an enrichable one.
 */
public abstract class ValidationContext<T> {

  private final ExtensionModel extensionModel;
  private final T model;

  protected ValidationContext(ExtensionModel extensionModel, T model) {
    this.extensionModel = extensionModel;
    this.model = model;
  }

  public ExtensionModel getExtensionModel() {
    return extensionModel;
  }

  public ParameterizedModel getParameterizedModel() {
    return (ParameterizedModel) model;
  }

  public EnrichableModel getEnrichableModel() {
    return (EnrichableModel) model;
  }

  protected T getModel() {
    return model;
  }
}
