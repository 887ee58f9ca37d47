// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.meta.model;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.HasConnectionProviderModels;
import org.mule.runtime.api.meta.model.construct.HasConstructModels;
import org.mule.runtime.api.meta.model.operation.HasOperationModels;
import org.mule.runtime.api.meta.model.source.HasSourceModels;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.function.FunctionModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;

/**
 * Declares an extension's model as an interface in which every member except name, version and
 * vendor has a default: empty collections and Optionals, an empty description, and a null category
 * and XML DSL model. In the runtime API these members are abstract and the implementing model
 * supplies them. In this stub, an implementation that overrides none of them has no model
 * properties, configurations or components.
 */
public interface ExtensionModel extends EnrichableModel, HasOperationModels, HasSourceModels, HasConstructModels,
    HasConnectionProviderModels {

  /** The members below say nothing unless the model knows them (a model made from a plug-in's descriptor only does not). */
  @Override
  default Set<ModelProperty> getModelProperties() {
    return Collections.emptySet();
  }

  String getName();

  String getVersion();

  String getVendor();

  default String getDescription() {
    return "";
  }

  default Category getCategory() {
    return null;
  }

  default List<ConfigurationModel> getConfigurationModels() {
    return Collections.emptyList();
  }

  default List<OperationModel> getOperationModels() {
    return Collections.emptyList();
  }

  default List<ConnectionProviderModel> getConnectionProviders() {
    return Collections.emptyList();
  }

  default List<SourceModel> getSourceModels() {
    return Collections.emptyList();
  }

  default List<FunctionModel> getFunctionModels() {
    return Collections.emptyList();
  }

  default List<ConstructModel> getConstructModels() {
    return Collections.emptyList();
  }

  default Optional<DisplayModel> getDisplayModel() {
    return Optional.empty();
  }

  default XmlDslModel getXmlDslModel() {
    return null;
  }

  default Set<SubTypesModel> getSubTypes() {
    return Collections.emptySet();
  }

  default Set<ObjectType> getTypes() {
    return Collections.emptySet();
  }

  default Set<String> getResources() {
    return Collections.emptySet();
  }

  default Set<ImportedTypeModel> getImportedTypes() {
    return Collections.emptySet();
  }

  default Set<ErrorModel> getErrorModels() {
    return Collections.emptySet();
  }

  default Set<ExternalLibraryModel> getExternalLibraryModels() {
    return Collections.emptySet();
  }

  default Set<String> getPrivilegedPackages() {
    return Collections.emptySet();
  }

  default Set<String> getPrivilegedArtifacts() {
    return Collections.emptySet();
  }

  default Set<NotificationModel> getNotificationModels() {
    return Collections.emptySet();
  }

  default Optional<DeprecationModel> getDeprecationModel() {
    return Optional.empty();
  }

  /** The configuration of that name. */
  default Optional<ConfigurationModel> getConfigurationModel(String name) {
    return getConfigurationModels().stream().filter(configuration -> configuration.getName().equals(name)).findFirst();
  }

  /** The construct of that name. */
  default Optional<ConstructModel> getConstructModel(String name) {
    return getConstructModels().stream().filter(construct -> construct.getName().equals(name)).findFirst();
  }
}
