// Stand-in for outside code: org.mule.runtime.extension.api.model.connection.ImmutableConnectionProviderModel, with the members its callers use.
package org.mule.runtime.extension.api.model.connection;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.mule.runtime.api.meta.model.ExternalLibraryModel;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.connection.ConnectionManagementType;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;
import org.mule.runtime.extension.api.util.HierarchyClassMap;

/** A connection provider's model as the values it was made with. */
public class ImmutableConnectionProviderModel implements ConnectionProviderModel {

  private final String name;
  private final String description;
  private final List<ParameterGroupModel> parameterGroupModels;
  private final ConnectionManagementType connectionManagementType;
  private final boolean supportsConnectivityTesting;
  private final Set<ExternalLibraryModel> externalLibraryModels;
  private final DisplayModel displayModel;
  private final StereotypeModel stereotype;
  private final HierarchyClassMap<ModelProperty> modelProperties = new HierarchyClassMap<>();
  private final DeprecationModel deprecationModel;
  private final Set<String> semanticTerms;

  public ImmutableConnectionProviderModel(String name,
                                          String description,
                                          List<ParameterGroupModel> parameterGroupModels,
                                          ConnectionManagementType connectionManagementType,
                                          boolean supportsConnectivityTesting,
                                          Set<ExternalLibraryModel> externalLibraryModels,
                                          DisplayModel displayModel,
                                          StereotypeModel stereotype,
                                          Set<ModelProperty> modelProperties,
                                          DeprecationModel deprecationModel,
                                          Set<String> semanticTerms) {
    // A null or blank name is accepted in this stub, unlike the library's model, which rejects
    // such a name when it is built.
    this.name = name;
    this.description = description;
    this.parameterGroupModels = parameterGroupModels;
    this.connectionManagementType = connectionManagementType;
    this.supportsConnectivityTesting = supportsConnectivityTesting;
    this.externalLibraryModels = externalLibraryModels;
    this.displayModel = displayModel;
    this.stereotype = stereotype;
    modelProperties.forEach(property -> this.modelProperties.put(property.getClass(), property));
    this.deprecationModel = deprecationModel;
    this.semanticTerms = semanticTerms;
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
  public ConnectionManagementType getConnectionManagementType() {
    return connectionManagementType;
  }

  @Override
  public boolean supportsConnectivityTesting() {
    return supportsConnectivityTesting;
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

  @Override
  public Set<String> getSemanticTerms() {
    return semanticTerms;
  }
}
