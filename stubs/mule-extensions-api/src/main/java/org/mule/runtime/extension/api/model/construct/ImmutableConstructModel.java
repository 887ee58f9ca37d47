// Stand-in for outside code: org.mule.runtime.extension.api.model.construct.ImmutableConstructModel, with the members its callers use.
package org.mule.runtime.extension.api.model.construct;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.mule.runtime.api.meta.model.ComponentModelVisitor;
import org.mule.runtime.api.meta.model.ComponentVisibility;
import org.mule.runtime.api.meta.model.ErrorModel;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.nested.NestableElementModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;
import org.mule.runtime.extension.api.util.HierarchyClassMap;

/** A construct's model as the values it was made with. */
public class ImmutableConstructModel implements ConstructModel {

  private final String name;
  private final String description;
  private final List<ParameterGroupModel> parameterGroupModels;
  private final List<? extends NestableElementModel> nestedComponents;
  private final boolean allowsTopLevelDeclaration;
  private final DisplayModel displayModel;
  private final Set<ErrorModel> errorModels;
  private final StereotypeModel stereotype;
  private final ComponentVisibility visibility;
  private final HierarchyClassMap<ModelProperty> modelProperties = new HierarchyClassMap<>();
  private final DeprecationModel deprecationModel;
  private final Set<String> semanticTerms;

  public ImmutableConstructModel(String name,
                                 String description,
                                 List<ParameterGroupModel> parameterGroupModels,
                                 List<? extends NestableElementModel> nestedComponents,
                                 boolean allowsTopLevelDeclaration,
                                 DisplayModel displayModel,
                                 Set<ErrorModel> errorModels,
                                 StereotypeModel stereotype,
                                 ComponentVisibility visibility,
                                 Set<ModelProperty> modelProperties,
                                 DeprecationModel deprecationModel,
                                 Set<String> semanticTerms) {
    // A null or blank name is accepted in this stub, unlike the library's model, which rejects
    // such a name when it is built.
    this.name = name;
    this.description = description;
    this.parameterGroupModels = parameterGroupModels;
    this.nestedComponents = nestedComponents;
    this.allowsTopLevelDeclaration = allowsTopLevelDeclaration;
    this.displayModel = displayModel;
    this.errorModels = errorModels;
    this.stereotype = stereotype;
    this.visibility = visibility;
    modelProperties.forEach(property -> this.modelProperties.put(property.getClass(), property));
    this.deprecationModel = deprecationModel;
    this.semanticTerms = semanticTerms;
  }

  /** The older form, without the values the runtime added later. */
  public ImmutableConstructModel(String name,
                                 String description,
                                 List<ParameterGroupModel> parameterGroupModels,
                                 List<? extends NestableElementModel> nestedComponents,
                                 boolean allowsTopLevelDeclaration,
                                 DisplayModel displayModel,
                                 Set<ErrorModel> errorModels,
                                 StereotypeModel stereotype,
                                 ComponentVisibility visibility,
                                 Set<ModelProperty> modelProperties,
                                 DeprecationModel deprecationModel) {
    this(name, description, parameterGroupModels, nestedComponents, allowsTopLevelDeclaration, displayModel, errorModels, stereotype, visibility, modelProperties, deprecationModel, Collections.emptySet());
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
  public List<? extends NestableElementModel> getNestedComponents() {
    return nestedComponents;
  }

  @Override
  public boolean allowsTopLevelDeclaration() {
    return allowsTopLevelDeclaration;
  }

  @Override
  public Optional<DisplayModel> getDisplayModel() {
    return Optional.ofNullable(displayModel);
  }

  @Override
  public Set<ErrorModel> getErrorModels() {
    return errorModels;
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
  public void accept(ComponentModelVisitor visitor) {
    visitor.visit(this);
  }
}
