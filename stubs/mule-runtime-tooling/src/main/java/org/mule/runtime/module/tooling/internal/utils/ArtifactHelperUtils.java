// Stand-in for outside code: org.mule.runtime.module.tooling.internal.utils.ArtifactHelperUtils, with the members its callers use.
package org.mule.runtime.module.tooling.internal.utils;

import java.util.Optional;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.connection.HasConnectionProviderModels;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.construct.HasConstructModels;
import org.mule.runtime.api.meta.model.operation.HasOperationModels;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.HasSourceModels;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.meta.model.util.ExtensionWalker;
import org.mule.runtime.api.util.Reference;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

/** Finds the models that element declarations stand for. */
public final class ArtifactHelperUtils {

  private ArtifactHelperUtils() {}

  /**
   * The model of the extension's component the declaration names (a configuration, connection provider, operation, source
   * or construct), with the configuration it belongs to when it is one of a configuration's.
   */
  public static <T> Optional<ConfigAwareModel<T>> findConfigAwareModel(ExtensionModel extension,
                                                                       ParameterizedElementDeclaration declaration) {
    String name = declaration.getName();
    Reference<ConfigAwareModel<T>> found = new Reference<>();
    new ExtensionWalker() {

      @Override
      protected void onConfiguration(ConfigurationModel model) {
        found(model, null);
      }

      @Override
      protected void onConnectionProvider(HasConnectionProviderModels owner, ConnectionProviderModel model) {
        found(model, owner);
      }

      @Override
      protected void onOperation(HasOperationModels owner, OperationModel model) {
        found(model, owner);
      }

      @Override
      protected void onSource(HasSourceModels owner, SourceModel model) {
        found(model, owner);
      }

      @Override
      protected void onConstruct(HasConstructModels owner, ConstructModel model) {
        found(model, owner);
      }

      private void found(org.mule.runtime.api.meta.NamedObject model, Object owner) {
        if (model.getName().equals(name)) {
          found.set(new ConfigAwareModel<>((T) model,
                                           owner instanceof ConfigurationModel ? (ConfigurationModel) owner : null));
          stop();
        }
      }
    }.walk(extension);
    return Optional.ofNullable(found.get());
  }

  /** A component's model and the configuration it belongs to, if any. */
  public static class ConfigAwareModel<T> {

    private final T model;
    private final ConfigurationModel configModel;

    public ConfigAwareModel(T model, ConfigurationModel configModel) {
      this.model = model;
      this.configModel = configModel;
    }

    public T getModel() {
      return model;
    }

    public Optional<ConfigurationModel> getConfigModel() {
      return Optional.ofNullable(configModel);
    }
  }
}
