// Stand-in for outside code: org.mule.runtime.extension.api.model.operation.ImmutableOperationModel, with the members its callers use.
package org.mule.runtime.extension.api.model.operation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.mule.runtime.api.meta.model.ComponentModelVisitor;
import org.mule.runtime.api.meta.model.ComponentVisibility;
import org.mule.runtime.api.meta.model.ErrorModel;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.NotificationModel;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.nested.NestableElementModel;
import org.mule.runtime.api.meta.model.operation.ExecutionType;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;
import org.mule.runtime.extension.api.util.HierarchyClassMap;

/** An operation's model as the values it was made with. */
public class ImmutableOperationModel implements OperationModel {

  private final String name;
  private final String description;
  private final List<ParameterGroupModel> parameterGroupModels;
  private final List<? extends NestableElementModel> nestedComponents;
  private final OutputModel output;
  private final OutputModel outputAttributes;
  private final boolean blocking;
  private final ExecutionType executionType;
  private final boolean requiresConnection;
  private final boolean transactional;
  private final boolean supportsStreaming;
  private final DisplayModel displayModel;
  private final Set<ErrorModel> errorModels;
  private final StereotypeModel stereotype;
  private final ComponentVisibility visibility;
  private final HierarchyClassMap<ModelProperty> modelProperties = new HierarchyClassMap<>();
  private final Set<NotificationModel> notificationModels;
  private final DeprecationModel deprecationModel;
  private final SampleDataProviderModel sampleDataProviderModel;
  private final Set<String> semanticTerms;

  public ImmutableOperationModel(String name,
                                 String description,
                                 List<ParameterGroupModel> parameterGroupModels,
                                 List<? extends NestableElementModel> nestedComponents,
                                 OutputModel output,
                                 OutputModel outputAttributes,
                                 boolean blocking,
                                 ExecutionType executionType,
                                 boolean requiresConnection,
                                 boolean transactional,
                                 boolean supportsStreaming,
                                 DisplayModel displayModel,
                                 Set<ErrorModel> errorModels,
                                 StereotypeModel stereotype,
                                 ComponentVisibility visibility,
                                 Set<ModelProperty> modelProperties,
                                 Set<NotificationModel> notificationModels,
                                 DeprecationModel deprecationModel,
                                 SampleDataProviderModel sampleDataProviderModel,
                                 Set<String> semanticTerms) {
    // This stub stores any name as given, with no check, unlike the library's named models, which
    // reject a null or blank name.
    this.name = name;
    this.description = description;
    this.parameterGroupModels = parameterGroupModels;
    this.nestedComponents = nestedComponents;
    this.output = output;
    this.outputAttributes = outputAttributes;
    this.blocking = blocking;
    this.executionType = executionType;
    this.requiresConnection = requiresConnection;
    this.transactional = transactional;
    this.supportsStreaming = supportsStreaming;
    this.displayModel = displayModel;
    this.errorModels = errorModels;
    this.stereotype = stereotype;
    this.visibility = visibility;
    modelProperties.forEach(property -> this.modelProperties.put(property.getClass(), property));
    this.notificationModels = notificationModels;
    this.deprecationModel = deprecationModel;
    this.sampleDataProviderModel = sampleDataProviderModel;
    this.semanticTerms = semanticTerms;
  }

  /** The older form, without the values the runtime added later. */
  public ImmutableOperationModel(String name,
                                 String description,
                                 List<ParameterGroupModel> parameterGroupModels,
                                 List<? extends NestableElementModel> nestedComponents,
                                 OutputModel output,
                                 OutputModel outputAttributes,
                                 boolean blocking,
                                 ExecutionType executionType,
                                 boolean requiresConnection,
                                 boolean transactional,
                                 boolean supportsStreaming,
                                 DisplayModel displayModel,
                                 Set<ErrorModel> errorModels,
                                 StereotypeModel stereotype,
                                 ComponentVisibility visibility,
                                 Set<ModelProperty> modelProperties,
                                 Set<NotificationModel> notificationModels,
                                 DeprecationModel deprecationModel) {
    this(name, description, parameterGroupModels, nestedComponents, output, outputAttributes, blocking, executionType, requiresConnection, transactional, supportsStreaming, displayModel, errorModels, stereotype, visibility, modelProperties, notificationModels, deprecationModel, null, Collections.emptySet());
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
  public OutputModel getOutput() {
    return output;
  }

  @Override
  public OutputModel getOutputAttributes() {
    return outputAttributes;
  }

  @Override
  public boolean isBlocking() {
    return blocking;
  }

  @Override
  public ExecutionType getExecutionType() {
    return executionType;
  }

  @Override
  public boolean requiresConnection() {
    return requiresConnection;
  }

  @Override
  public boolean isTransactional() {
    return transactional;
  }

  @Override
  public boolean supportsStreaming() {
    return supportsStreaming;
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
  public Set<NotificationModel> getNotificationModels() {
    return notificationModels;
  }

  @Override
  public Optional<DeprecationModel> getDeprecationModel() {
    return Optional.ofNullable(deprecationModel);
  }

  @Override
  public Optional<SampleDataProviderModel> getSampleDataProviderModel() {
    return Optional.ofNullable(sampleDataProviderModel);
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
