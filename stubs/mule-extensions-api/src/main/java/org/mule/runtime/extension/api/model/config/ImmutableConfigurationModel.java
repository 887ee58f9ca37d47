// Stand-in for outside code: org.mule.runtime.extension.api.model.config.ImmutableConfigurationModel, with the members its callers use.
package org.mule.runtime.extension.api.model.config;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.mule.runtime.api.meta.model.ExternalLibraryModel;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;
import org.mule.runtime.extension.api.util.HierarchyClassMap;

/** A configuration's model as the values it was made with. */
public class ImmutableConfigurationModel implements ConfigurationModel {

  private final String name;
  private final String description;
  private final List<ParameterGroupModel> parameterGroupModels;
  private final List<OperationModel> operationModels;
  private final List<ConnectionProviderModel> connectionProviders;
  private final List<SourceModel> sourceModels;
  private final Set<ExternalLibraryModel> externalLibraryModels;
  private final DisplayModel displayModel;
  private final StereotypeModel stereotype;
  private final HierarchyClassMap<ModelProperty> modelProperties = new HierarchyClassMap<>();
  private final DeprecationModel deprecationModel;

  public ImmutableConfigurationModel(String name,
                                     String description,
                                     List<ParameterGroupModel> parameterGroupModels,
                                     List<OperationModel> operationModels,
                                     List<ConnectionProviderModel> connectionProviders,
                                     List<SourceModel> sourceModels,
                                     Set<ExternalLibraryModel> externalLibraryModels,
                                     DisplayModel displayModel,
                                     StereotypeModel stereotype,
                                     Set<ModelProperty> modelProperties,
                                     DeprecationModel deprecationModel) {
    // The name is stored without any check, so a null or blank name is accepted in this stub,
    // unlike the library's model, which rejects it when it is built.
    this.name = name;
    this.description = description;
    this.parameterGroupModels = parameterGroupModels;
    this.operationModels = operationModels;
    this.connectionProviders = connectionProviders;
    this.sourceModels = sourceModels;
    this.externalLibraryModels = externalLibraryModels;
    this.displayModel = displayModel;
    this.stereotype = stereotype;
    modelProperties.forEach(property -> this.modelProperties.put(property.getClass(), property));
    this.deprecationModel = deprecationModel;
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
  public List<ParameterGroupModel> getParameterGroupModels() {
    return parameterGroupModels;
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
  public Set<ExternalLibraryModel> getExternalLibraryModels() {
    return externalLibraryModels;
  }

  @Override
  public Optional<DisplayModel> getDisplayModel() {
    return Optional.ofNullable(displayModel);
  }

  @Override
  public StereotypeModel getStereotype() {
    return stereotype;
  }

  @Override
  public Set<ModelProperty> getModelProperties() {
    return new LinkedHashSet<>(modelProperties.values());
  }

  @Override
  public Optional<DeprecationModel> getDeprecationModel() {
    return Optional.ofNullable(deprecationModel);
  }
}
