// Stand-in for outside code: org.mule.runtime.extension.api.model.ImmutableExtensionModel, with the members its callers use.
package org.mule.runtime.extension.api.model;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.model.ErrorModel;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.ExternalLibraryModel;
import org.mule.runtime.api.meta.model.ImportedTypeModel;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.NotificationModel;
import org.mule.runtime.api.meta.model.SubTypesModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.function.FunctionModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.extension.api.util.HierarchyClassMap;

/** An extension's model as the values it was made with. */
public class ImmutableExtensionModel implements ExtensionModel {

  private final String name;
  private final String description;
  private final String version;
  private final String vendor;
  private final Category category;
  private final List<ConfigurationModel> configurationModels;
  private final List<OperationModel> operationModels;
  private final List<ConnectionProviderModel> connectionProviders;
  private final List<SourceModel> sourceModels;
  private final List<FunctionModel> functionModels;
  private final List<ConstructModel> constructModels;
  private final DisplayModel displayModel;
  private final XmlDslModel xmlDslModel;
  private final Set<SubTypesModel> subTypes;
  private final Set<ObjectType> types;
  private final Set<String> resources;
  private final Set<ImportedTypeModel> importedTypes;
  private final Set<ErrorModel> errorModels;
  private final Set<ExternalLibraryModel> externalLibraryModels;
  private final Set<String> privilegedPackages;
  private final Set<String> privilegedArtifacts;
  private final HierarchyClassMap<ModelProperty> modelProperties = new HierarchyClassMap<>();
  private final Set<NotificationModel> notificationModels;
  private final DeprecationModel deprecationModel;

  public ImmutableExtensionModel(String name,
                                 String description,
                                 String version,
                                 String vendor,
                                 Category category,
                                 List<ConfigurationModel> configurationModels,
                                 List<OperationModel> operationModels,
                                 List<ConnectionProviderModel> connectionProviders,
                                 List<SourceModel> sourceModels,
                                 List<FunctionModel> functionModels,
                                 List<ConstructModel> constructModels,
                                 DisplayModel displayModel,
                                 XmlDslModel xmlDslModel,
                                 Set<SubTypesModel> subTypes,
                                 Set<ObjectType> types,
                                 Set<String> resources,
                                 Set<ImportedTypeModel> importedTypes,
                                 Set<ErrorModel> errorModels,
                                 Set<ExternalLibraryModel> externalLibraryModels,
                                 Set<String> privilegedPackages,
                                 Set<String> privilegedArtifacts,
                                 Set<ModelProperty> modelProperties,
                                 Set<NotificationModel> notificationModels,
                                 DeprecationModel deprecationModel) {
    // The name is stored here without any check, so a null or blank name is accepted in this stub,
    // unlike the library's model, which rejects such a name when it is built.
    this.name = name;
    this.description = description;
    this.version = version;
    this.vendor = vendor;
    this.category = category;
    this.configurationModels = configurationModels;
    this.operationModels = operationModels;
    this.connectionProviders = connectionProviders;
    this.sourceModels = sourceModels;
    this.functionModels = functionModels;
    this.constructModels = constructModels;
    this.displayModel = displayModel;
    this.xmlDslModel = xmlDslModel;
    this.subTypes = subTypes;
    this.types = types;
    this.resources = resources;
    this.importedTypes = importedTypes;
    this.errorModels = errorModels;
    this.externalLibraryModels = externalLibraryModels;
    this.privilegedPackages = privilegedPackages;
    this.privilegedArtifacts = privilegedArtifacts;
    modelProperties.forEach(property -> this.modelProperties.put(property.getClass(), property));
    this.notificationModels = notificationModels;
    this.deprecationModel = deprecationModel;
  }

  /** The form without notification models (the extension emits none). */
  public ImmutableExtensionModel(String name, String description, String version, String vendor, Category category,
                                 List<ConfigurationModel> configurationModels, List<OperationModel> operationModels,
                                 List<ConnectionProviderModel> connectionProviders, List<SourceModel> sourceModels,
                                 List<FunctionModel> functionModels, List<ConstructModel> constructModels,
                                 DisplayModel displayModel, XmlDslModel xmlDslModel, Set<SubTypesModel> subTypes,
                                 Set<ObjectType> types, Set<String> resources, Set<ImportedTypeModel> importedTypes,
                                 Set<ErrorModel> errorModels, Set<ExternalLibraryModel> externalLibraryModels,
                                 Set<String> privilegedPackages, Set<String> privilegedArtifacts,
                                 Set<ModelProperty> modelProperties, DeprecationModel deprecationModel) {
    this(name, description, version, vendor, category, configurationModels, operationModels, connectionProviders,
         sourceModels, functionModels, constructModels, displayModel, xmlDslModel, subTypes, types, resources, importedTypes,
         errorModels, externalLibraryModels, privilegedPackages, privilegedArtifacts, modelProperties,
         java.util.Collections.emptySet(), deprecationModel);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public String getVendor() {
    return vendor;
  }

  @Override
  public Category getCategory() {
    return category;
  }

  @Override
  public List<ConfigurationModel> getConfigurationModels() {
    return configurationModels;
  }

  @Override
  public List<OperationModel> getOperationModels() {
    return operationModels;
  }

  @Override
  public List<ConnectionProviderModel> getConnectionProviders() {
    return connectionProviders;
  }

  @Override
  public List<SourceModel> getSourceModels() {
    return sourceModels;
  }

  @Override
  public List<FunctionModel> getFunctionModels() {
    return functionModels;
  }

  @Override
  public List<ConstructModel> getConstructModels() {
    return constructModels;
  }

  @Override
  public Optional<DisplayModel> getDisplayModel() {
    return Optional.ofNullable(displayModel);
  }

  @Override
  public XmlDslModel getXmlDslModel() {
    return xmlDslModel;
  }

  @Override
  public Set<SubTypesModel> getSubTypes() {
    return subTypes;
  }

  @Override
  public Set<ObjectType> getTypes() {
    return types;
  }

  @Override
  public Set<String> getResources() {
    return resources;
  }

  @Override
  public Set<ImportedTypeModel> getImportedTypes() {
    return importedTypes;
  }

  @Override
  public Set<ErrorModel> getErrorModels() {
    return errorModels;
  }

  @Override
  public Set<ExternalLibraryModel> getExternalLibraryModels() {
    return externalLibraryModels;
  }

  @Override
  public Set<String> getPrivilegedPackages() {
    return privilegedPackages;
  }

  @Override
  public Set<String> getPrivilegedArtifacts() {
    return privilegedArtifacts;
  }

  @Override
  public Set<ModelProperty> getModelProperties() {
    return new LinkedHashSet<>(modelProperties.values());
  }

  @Override
  public Set<NotificationModel> getNotificationModels() {
    return notificationModels;
  }

  @Override
  public Optional<DeprecationModel> getDeprecationModel() {
    return Optional.ofNullable(deprecationModel);
  }
}
