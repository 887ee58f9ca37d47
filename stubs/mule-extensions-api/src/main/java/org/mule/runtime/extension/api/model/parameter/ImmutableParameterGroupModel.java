// Stand-in for outside code: org.mule.runtime.extension.api.model.parameter.ImmutableParameterGroupModel, with the members its callers use.
package org.mule.runtime.extension.api.model.parameter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.display.LayoutModel;
import org.mule.runtime.api.meta.model.parameter.ExclusiveParametersModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.extension.api.util.HierarchyClassMap;

/** A parameter group's model as the values it was made with. */
public class ImmutableParameterGroupModel implements ParameterGroupModel {

  private final String name;
  private final String description;
  private final List<ParameterModel> parameterModels;
  private final List<ExclusiveParametersModel> exclusiveParametersModels;
  private final boolean showInDsl;
  private final DisplayModel displayModel;
  private final LayoutModel layoutModel;
  private final HierarchyClassMap<ModelProperty> modelProperties = new HierarchyClassMap<>();

  public ImmutableParameterGroupModel(String name,
                                      String description,
                                      List<ParameterModel> parameterModels,
                                      List<ExclusiveParametersModel> exclusiveParametersModels,
                                      boolean showInDsl,
                                      DisplayModel displayModel,
                                      LayoutModel layoutModel,
                                      Set<ModelProperty> modelProperties) {
    // This stub stores any name as given, with no check, unlike the library's named models, which
    // reject a null or blank name.
    this.name = name;
    this.description = description;
    this.parameterModels = parameterModels;
    this.exclusiveParametersModels = exclusiveParametersModels;
    this.showInDsl = showInDsl;
    this.displayModel = displayModel;
    this.layoutModel = layoutModel;
    modelProperties.forEach(property -> this.modelProperties.put(property.getClass(), property));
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
  public List<ParameterModel> getParameterModels() {
    return parameterModels;
  }

  @Override
  public List<ExclusiveParametersModel> getExclusiveParametersModels() {
    return exclusiveParametersModels;
  }

  @Override
  public boolean isShowInDsl() {
    return showInDsl;
  }

  @Override
  public Optional<DisplayModel> getDisplayModel() {
    return Optional.ofNullable(displayModel);
  }

  @Override
  public Optional<LayoutModel> getLayoutModel() {
    return Optional.ofNullable(layoutModel);
  }

  @Override
  public Set<ModelProperty> getModelProperties() {
    return new LinkedHashSet<>(modelProperties.values());
  }
}
