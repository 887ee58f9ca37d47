// Stand-in for outside code: org.mule.runtime.extension.api.model.function.ImmutableFunctionModel, with the members its callers use.
package org.mule.runtime.extension.api.model.function;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.function.FunctionModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.extension.api.util.HierarchyClassMap;

/** A function's model as the values it was made with. */
public class ImmutableFunctionModel implements FunctionModel {

  private final String name;
  private final String description;
  private final List<ParameterGroupModel> parameterGroupModels;
  private final OutputModel output;
  private final DisplayModel displayModel;
  private final HierarchyClassMap<ModelProperty> modelProperties = new HierarchyClassMap<>();
  private final DeprecationModel deprecationModel;

  public ImmutableFunctionModel(String name,
                                String description,
                                List<ParameterGroupModel> parameterGroupModels,
                                OutputModel output,
                                DisplayModel displayModel,
                                Set<ModelProperty> modelProperties,
                                DeprecationModel deprecationModel) {
    // A null or blank name is accepted in this stub, unlike the library's model, which rejects
    // such a name when it is built.
    this.name = name;
    this.description = description;
    this.parameterGroupModels = parameterGroupModels;
    this.output = output;
    this.displayModel = displayModel;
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
  public OutputModel getOutput() {
    return output;
  }

  @Override
  public Optional<DisplayModel> getDisplayModel() {
    return Optional.ofNullable(displayModel);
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
