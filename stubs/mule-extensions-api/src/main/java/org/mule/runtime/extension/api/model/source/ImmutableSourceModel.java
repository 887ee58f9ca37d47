// Stand-in for outside code: org.mule.runtime.extension.api.model.source.ImmutableSourceModel, with the members its callers use.
package org.mule.runtime.extension.api.model.source;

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
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.source.SourceCallbackModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;
import org.mule.runtime.extension.api.util.HierarchyClassMap;

/** A source's model as the values it was made with. */
public class ImmutableSourceModel implements SourceModel {

  private final String name;
  private final String description;
  private final boolean hasResponse;
  private final boolean runsOnPrimaryNodeOnly;
  private final List<ParameterGroupModel> parameterGroupModels;
  private final List<? extends NestableElementModel> nestedComponents;
  private final OutputModel output;
  private final OutputModel outputAttributes;
  private final Optional<SourceCallbackModel> successCallback;
  private final Optional<SourceCallbackModel> errorCallback;
  private final Optional<SourceCallbackModel> terminateCallback;
  private final boolean requiresConnection;
  private final boolean transactional;
  private final boolean supportsStreaming;
  private final DisplayModel displayModel;
  private final StereotypeModel stereotype;
  private final Set<ErrorModel> errorModels;
  private final ComponentVisibility visibility;
  private final HierarchyClassMap<ModelProperty> modelProperties = new HierarchyClassMap<>();
  private final Set<NotificationModel> notificationModels;
  private final DeprecationModel deprecationModel;
  private final SampleDataProviderModel sampleDataProviderModel;
  private final Set<String> semanticTerms;

  public ImmutableSourceModel(String name,
                              String description,
                              boolean hasResponse,
                              boolean runsOnPrimaryNodeOnly,
                              List<ParameterGroupModel> parameterGroupModels,
                              List<? extends NestableElementModel> nestedComponents,
                              OutputModel output,
                              OutputModel outputAttributes,
                              Optional<SourceCallbackModel> successCallback,
                              Optional<SourceCallbackModel> errorCallback,
                              Optional<SourceCallbackModel> terminateCallback,
                              boolean requiresConnection,
                              boolean transactional,
                              boolean supportsStreaming,
                              DisplayModel displayModel,
                              StereotypeModel stereotype,
                              Set<ErrorModel> errorModels,
                              ComponentVisibility visibility,
                              Set<ModelProperty> modelProperties,
                              Set<NotificationModel> notificationModels,
                              DeprecationModel deprecationModel,
                              SampleDataProviderModel sampleDataProviderModel,
                              Set<String> semanticTerms) {
    this.name = name;
    this.description = description;
    this.hasResponse = hasResponse;
    this.runsOnPrimaryNodeOnly = runsOnPrimaryNodeOnly;
    this.parameterGroupModels = parameterGroupModels;
    this.nestedComponents = nestedComponents;
    this.output = output;
    this.outputAttributes = outputAttributes;
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;
    this.terminateCallback = terminateCallback;
    this.requiresConnection = requiresConnection;
    this.transactional = transactional;
    this.supportsStreaming = supportsStreaming;
    this.displayModel = displayModel;
    this.stereotype = stereotype;
    this.errorModels = errorModels;
    this.visibility = visibility;
    modelProperties.forEach(property -> this.modelProperties.put(property.getClass(), property));
    this.notificationModels = notificationModels;
    this.deprecationModel = deprecationModel;
    this.sampleDataProviderModel = sampleDataProviderModel;
    this.semanticTerms = semanticTerms;
  }

  /** The older form, without the values the runtime added later. */
  public ImmutableSourceModel(String name,
                              String description,
                              boolean hasResponse,
                              boolean runsOnPrimaryNodeOnly,
                              List<ParameterGroupModel> parameterGroupModels,
                              List<? extends NestableElementModel> nestedComponents,
                              OutputModel output,
                              OutputModel outputAttributes,
                              Optional<SourceCallbackModel> successCallback,
                              Optional<SourceCallbackModel> errorCallback,
                              Optional<SourceCallbackModel> terminateCallback,
                              boolean requiresConnection,
                              boolean transactional,
                              boolean supportsStreaming,
                              DisplayModel displayModel,
                              StereotypeModel stereotype,
                              Set<ErrorModel> errorModels,
                              ComponentVisibility visibility,
                              Set<ModelProperty> modelProperties,
                              Set<NotificationModel> notificationModels,
                              DeprecationModel deprecationModel) {
    this(name, description, hasResponse, runsOnPrimaryNodeOnly, parameterGroupModels, nestedComponents, output, outputAttributes, successCallback, errorCallback, terminateCallback, requiresConnection, transactional, supportsStreaming, displayModel, stereotype, errorModels, visibility, modelProperties, notificationModels, deprecationModel, null, Collections.emptySet());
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
  public boolean hasResponse() {
    return hasResponse;
  }

  @Override
  public boolean runsOnPrimaryNodeOnly() {
    return runsOnPrimaryNodeOnly;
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
  public Optional<SourceCallbackModel> getSuccessCallback() {
    return successCallback;
  }

  @Override
  public Optional<SourceCallbackModel> getErrorCallback() {
    return errorCallback;
  }

  @Override
  public Optional<SourceCallbackModel> getTerminateCallback() {
    return terminateCallback;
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
  public StereotypeModel getStereotype() {
    return stereotype;
  }

  @Override
  public Set<ErrorModel> getErrorModels() {
    return errorModels;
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
