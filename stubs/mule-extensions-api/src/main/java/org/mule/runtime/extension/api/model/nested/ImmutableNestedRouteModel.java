// Stand-in for outside code: org.mule.runtime.extension.api.model.nested.ImmutableNestedRouteModel, with the members its callers use.
package org.mule.runtime.extension.api.model.nested;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.mule.runtime.api.meta.model.ComponentModelVisitor;
import org.mule.runtime.api.meta.model.ComponentVisibility;
import org.mule.runtime.api.meta.model.ErrorModel;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.nested.NestableElementModel;
import org.mule.runtime.api.meta.model.nested.NestableElementModelVisitor;
import org.mule.runtime.api.meta.model.nested.NestedRouteModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;
import org.mule.runtime.extension.api.util.HierarchyClassMap;

/** A route's model as the values it was made with. */
public class ImmutableNestedRouteModel implements NestedRouteModel {

  private final String name;
  private final String description;
  private final List<ParameterGroupModel> parameterGroupModels;
  private final DisplayModel displayModel;
  private final int minOccurs;
  private final Integer maxOccurs;
  private final List<? extends NestableElementModel> nestedComponents;
  private final StereotypeModel stereotype;
  private final ComponentVisibility visibility;
  private final HierarchyClassMap<ModelProperty> modelProperties = new HierarchyClassMap<>();
  private final DeprecationModel deprecationModel;
  private final Set<String> semanticTerms;

  public ImmutableNestedRouteModel(String name,
                                   String description,
                                   List<ParameterGroupModel> parameterGroupModels,
                                   DisplayModel displayModel,
                                   int minOccurs,
                                   Integer maxOccurs,
                                   List<? extends NestableElementModel> nestedComponents,
                                   StereotypeModel stereotype,
                                   ComponentVisibility visibility,
                                   Set<ModelProperty> modelProperties,
                                   DeprecationModel deprecationModel,
                                   Set<String> semanticTerms) {
    // This stub stores any name as given, with no check, unlike the library's named models, which
    // reject a null or blank name.
    this.name = name;
    this.description = description;
    this.parameterGroupModels = parameterGroupModels;
    this.displayModel = displayModel;
    this.minOccurs = minOccurs;
    this.maxOccurs = maxOccurs;
    this.nestedComponents = nestedComponents;
    this.stereotype = stereotype;
    this.visibility = visibility;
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
  public Optional<DisplayModel> getDisplayModel() {
    return Optional.ofNullable(displayModel);
  }

  @Override
  public int getMinOccurs() {
    return minOccurs;
  }

  @Override
  public Optional<Integer> getMaxOccurs() {
    return Optional.ofNullable(maxOccurs);
  }

  @Override
  public List<? extends NestableElementModel> getNestedComponents() {
    return nestedComponents;
  }

  @Override
  public StereotypeModel getStereotype() {
    return stereotype;
  }

  @Override
  public ComponentVisibility getVisibility() {
    return visibility;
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

  @Override
  public Set<ErrorModel> getErrorModels() {
    return Collections.emptySet();
  }

  @Override
  public void accept(ComponentModelVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public void accept(NestableElementModelVisitor visitor) {
    visitor.visit(this);
  }
}
