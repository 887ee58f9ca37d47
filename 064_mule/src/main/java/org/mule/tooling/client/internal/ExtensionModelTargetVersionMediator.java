/*
 * Wraps another extension model provider and returns extension models cut down to what a chosen
 * target Mule runtime version supports. Every model it hands out is rebuilt as an immutable copy,
 * and any configuration, operation, connection provider, source, function, construct, nested
 * element, parameter group, parameter or value provider whose since-version property is newer than
 * the target is dropped. Lookups by descriptor, file, bundle dependency or class loaders go to the
 * delegate and their results pass through the same recursive filter. The runtime's own extension
 * models are computed once in the constructor and cached. ComponentModelMediator applies the same
 * filtering to a single operation, source or construct.
 */
package org.mule.tooling.client.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.ComponentModelVisitor;
import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.display.LayoutModel;
import org.mule.runtime.api.meta.model.function.FunctionModel;
import org.mule.runtime.api.meta.model.nested.NestableElementModel;
import org.mule.runtime.api.meta.model.nested.NestableElementModelVisitor;
import org.mule.runtime.api.meta.model.nested.NestedChainModel;
import org.mule.runtime.api.meta.model.nested.NestedComponentModel;
import org.mule.runtime.api.meta.model.nested.NestedRouteModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.util.Reference;
import org.mule.runtime.core.api.config.MuleManifest;
import org.mule.runtime.extension.api.model.ImmutableExtensionModel;
import org.mule.runtime.extension.api.model.config.ImmutableConfigurationModel;
import org.mule.runtime.extension.api.model.connection.ImmutableConnectionProviderModel;
import org.mule.runtime.extension.api.model.construct.ImmutableConstructModel;
import org.mule.runtime.extension.api.model.function.ImmutableFunctionModel;
import org.mule.runtime.extension.api.model.nested.ImmutableNestedChainModel;
import org.mule.runtime.extension.api.model.nested.ImmutableNestedComponentModel;
import org.mule.runtime.extension.api.model.nested.ImmutableNestedRouteModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterGroupModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel;
import org.mule.runtime.extension.api.model.source.ImmutableSourceModel;
import org.mule.runtime.extension.api.property.SinceMuleVersionModelProperty;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.internal.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decorates a MuleRuntimeExtensionModelProvider. Model-returning calls are filtered against
 * targetMuleVersion, while min-version and schema lookups are passed to the delegate unchanged.
 * Instance filter methods read the targetMuleVersion field. The static helpers take the version as
 * an argument so the static nested visitor and ComponentModelMediator can reuse them.
 */
public class ExtensionModelTargetVersionMediator implements MuleRuntimeExtensionModelProvider {
  private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionModelTargetVersionMediator.class);

  /**
   * Version that every since-version check compares against. It is set once in the constructor and
   * never null, because the constructor checks it.
   */
  private MuleVersion targetMuleVersion;
  /**
   * Source of all unfiltered models, schemas and min-version strings. It is never null, because
   * the constructor checks it.
   */
  private MuleRuntimeExtensionModelProvider delegate;
  /**
   * Filled once during construction and returned as is by getRuntimeExtensionModels, so every
   * caller gets this same mutable list instance.
   */
  private List<ExtensionModel> runtimeExtensionModels = new ArrayList<>();

  /**
   * Both arguments must be non-null; the precondition checks run before any field is assigned. The
   * runtime extension models are fetched from the delegate here, once, so each later call to
   * getRuntimeExtensionModels reuses this result instead of filtering again.
   */
  public ExtensionModelTargetVersionMediator(MuleVersion targetMuleVersion, MuleRuntimeExtensionModelProvider delegate) {
    Preconditions.checkNotNull(targetMuleVersion, "targetMuleVersion cannot be null");
    Preconditions.checkNotNull(delegate, "delegate cannot be null");
    this.targetMuleVersion = targetMuleVersion;
    this.delegate = delegate;
    // When the target is at least the base of the running product version, nothing the runtime
    // declares can be newer than the target, so the models are copied without rebuilding. For
    // example, with the product at 4.3.0, a target of 4.4.0 takes this branch and a target of
    // 4.2.0 goes on to filtering.
    if (targetMuleVersion.atLeastBase(MuleManifest.getProductVersion())) {
      // No filtering required
      this.runtimeExtensionModels.addAll(delegate.getRuntimeExtensionModels());
    } else {
      // Keeps only major and minor, so a target of 4.2.1 gives "4.2". The value is used only in
      // the log message below.
      String versionPatchLess =
          targetMuleVersion.getMajor() + "." + targetMuleVersion.getMinor();
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("Using {} version of Mule Runtime Extension models, filtered for {}",
                    MuleManifest.getProductVersion(), versionPatchLess);
      }
      // Each runtime model is rebuilt with its filtered members. Its version string is replaced
      // with the target's toString only when the target is not sameAs the product version;
      // otherwise the model keeps its own version.
      delegate.getRuntimeExtensionModels()
          .forEach(em -> runtimeExtensionModels
              .add(filterExtensionModel(em, !targetMuleVersion.sameAs(MuleManifest.getProductVersion())
                  ? Optional.of(targetMuleVersion.toString())
                  : Optional.empty())));
    }
  }

  /**
   * Filtered copy of the delegate's model for this descriptor. The model keeps its own version
   * string. An empty result from the delegate stays empty.
   */
  @Override
  public Optional<ExtensionModel> getExtensionModel(ArtifactDescriptor pluginDescriptor) {
    return delegate.getExtensionModel(pluginDescriptor)
        .map(this::filterExtensionModel);
  }

  /**
   * Passed straight to the delegate; the target version does not affect the minimum version
   * reported.
   */
  @Override
  public Optional<String> getMinMuleVersion(ArtifactDescriptor pluginDescriptor) {
    return delegate.getMinMuleVersion(pluginDescriptor);
  }

  /**
   * Rebuilds the delegate's LoadedExtensionInformation around a filtered model. The schema and
   * min-version are carried over unchanged, so the schema can still describe elements that were
   * removed from the model.
   */
  @Override
  public Optional<LoadedExtensionInformation> getExtensionModel(File plugin) {
    return delegate.getExtensionModel(plugin)
        .map(loadedExtensionInformation -> new LoadedExtensionInformation(filterExtensionModel(loadedExtensionInformation
            .getExtensionModel()),
                                                                          loadedExtensionInformation.getSchema(),
                                                                          loadedExtensionInformation.getMinMuleVersion()));
  }

  /**
   * Same filtering as the descriptor lookup, applied to a model resolved from a Maven bundle
   * dependency. An empty delegate result stays empty.
   */
  @Override
  public Optional<ExtensionModel> getExtensionModel(BundleDependency bundleDependency) {
    return delegate.getExtensionModel(bundleDependency).map(this::filterExtensionModel);
  }

  /**
   * Passed straight to the delegate without any version filtering.
   */
  @Override
  public Optional<String> getMinMuleVersion(File plugin) {
    return delegate.getMinMuleVersion(plugin);
  }

  /**
   * The schema text is returned as the delegate produced it; no filtering is applied to it.
   */
  @Override
  public Optional<String> getExtensionSchema(File plugin) {
    return delegate.getExtensionSchema(plugin);
  }

  /**
   * The schema text is returned as the delegate produced it, for the given descriptor, with no
   * filtering.
   */
  @Override
  public Optional<String> getExtensionSchema(ArtifactDescriptor pluginDescriptor) {
    return delegate.getExtensionSchema(pluginDescriptor);
  }

  /**
   * Filters each model loaded through the plugin class loaders and collects the results into a new
   * Set. The order of the delegate's result is not kept.
   */
  @Override
  public Set<ExtensionModel> loadExtensionModels(List<ArtifactClassLoader> artifactPluginClassLoaders) {
    return delegate.loadExtensionModels(artifactPluginClassLoaders).stream().map(this::filterExtensionModel)
        .collect(Collectors.toSet());
  }

  /**
   * Returns the list cached by the constructor itself, not a copy, so changes a caller makes to it
   * are seen by every later caller.
   */
  @Override
  public List<ExtensionModel> getRuntimeExtensionModels() {
    return runtimeExtensionModels;
  }

  /**
   * Builds a new ImmutableExtensionModel. The six component lists (configurations, operations,
   * connection providers, sources, functions, constructs) are filtered recursively. Types,
   * subtypes, errors, resources, XML DSL, notifications and model properties are passed through as
   * the same references. An empty targetVersion keeps the original version string. Optional
   * display and deprecation models are unwrapped to null, which is the form the constructor takes.
   */
  private ExtensionModel filterExtensionModel(ExtensionModel extensionModel, Optional<String> targetVersion) {
    return new ImmutableExtensionModel(extensionModel.getName(), extensionModel.getDescription(),
                                       targetVersion.orElse(extensionModel.getVersion()),
                                       extensionModel.getVendor(),
                                       extensionModel.getCategory(),
                                       filterConfigurationModels(extensionModel.getConfigurationModels()),
                                       filterOperationModels(extensionModel.getOperationModels()),
                                       filterConnectionProviders(extensionModel.getConnectionProviders()),
                                       filterSourceModels(extensionModel.getSourceModels()),
                                       filterFunctionModels(extensionModel.getFunctionModels()),
                                       filterConstructModels(extensionModel.getConstructModels()),
                                       extensionModel.getDisplayModel().orElse(null),
                                       extensionModel.getXmlDslModel(),
                                       extensionModel.getSubTypes(),
                                       extensionModel.getTypes(),
                                       extensionModel.getResources(),
                                       extensionModel.getImportedTypes(),
                                       extensionModel.getErrorModels(),
                                       extensionModel.getExternalLibraryModels(),
                                       extensionModel.getPrivilegedPackages(),
                                       extensionModel.getPrivilegedArtifacts(),
                                       extensionModel.getModelProperties(),
                                       extensionModel.getNotificationModels(),
                                       extensionModel.getDeprecationModel().orElse(null));
  }

  /**
   * Variant used by every delegate lookup: it filters members but keeps the model's own version
   * string.
   */
  private ExtensionModel filterExtensionModel(ExtensionModel extensionModel) {
    return filterExtensionModel(extensionModel, Optional.empty());
  }

  /**
   * Drops configurations that are newer than the target. For each one kept, its parameter groups,
   * operations, connection providers and sources are filtered in turn, so a configuration that
   * passes can still lose inner members.
   */
  private List<ConfigurationModel> filterConfigurationModels(List<ConfigurationModel> configurationModels) {
    return configurationModels.stream()
        .filter(filterBySinceModelProperty(targetMuleVersion))
        .map(configurationModel -> new ImmutableConfigurationModel(configurationModel.getName(),
                                                                   configurationModel.getDescription(),
                                                                   filterParameterGroupModels(configurationModel
                                                                       .getParameterGroupModels(),
                                                                                              targetMuleVersion),
                                                                   filterOperationModels(configurationModel
                                                                       .getOperationModels()),
                                                                   filterConnectionProviders(configurationModel
                                                                       .getConnectionProviders()),
                                                                   filterSourceModels(configurationModel
                                                                       .getSourceModels()),
                                                                   configurationModel.getExternalLibraryModels(),
                                                                   configurationModel.getDisplayModel().orElse(null),
                                                                   configurationModel.getStereotype(),
                                                                   configurationModel.getModelProperties(),
                                                                   configurationModel.getDeprecationModel()
                                                                       .orElse(null)))
        .collect(Collectors.toList());
  }


  /**
   * Static so the nested visitor and the component mediator can call it with an explicit version.
   * A group is dropped whole when it is too new; otherwise its parameters are filtered one by one.
   * Exclusive-parameter models are copied unchanged.
   */
  private static List<ParameterGroupModel> filterParameterGroupModels(List<ParameterGroupModel> parameterGroupModels,
                                                                      MuleVersion targetMuleVersion) {
    return parameterGroupModels.stream()
        .filter(filterBySinceModelProperty(targetMuleVersion))
        .map(parameterGroupModel -> new ImmutableParameterGroupModel(parameterGroupModel.getName(),
                                                                     parameterGroupModel.getDescription(),
                                                                     filterParameterModels(parameterGroupModel
                                                                         .getParameterModels(),
                                                                                           targetMuleVersion),
                                                                     parameterGroupModel.getExclusiveParametersModels(),
                                                                     parameterGroupModel.isShowInDsl(),
                                                                     parameterGroupModel.getDisplayModel().orElse(null),
                                                                     parameterGroupModel.getLayoutModel().orElse(null),
                                                                     parameterGroupModel.getModelProperties()))
        .collect(Collectors.toList());
  }

  /**
   * Besides dropping parameters that are too new, this also checks each parameter's value provider
   * and field value providers. A value provider that is too new becomes null, so the parameter is
   * kept but loses its provider; field value providers that are too new are removed from the list.
   */
  private static List<ParameterModel> filterParameterModels(List<ParameterModel> parameterModels,
                                                            MuleVersion targetVersion) {
    return parameterModels.stream()
        .filter(filterBySinceModelProperty(targetVersion))
        .map(parameterModel -> new ImmutableParameterModel(parameterModel.getName(),
                                                           parameterModel.getDescription(),
                                                           parameterModel.getType(),
                                                           parameterModel.hasDynamicType(),
                                                           parameterModel.isRequired(),
                                                           parameterModel.isOverrideFromConfig(),
                                                           parameterModel.isComponentId(),
                                                           parameterModel.getExpressionSupport(),
                                                           parameterModel.getDefaultValue(),
                                                           parameterModel.getRole(),
                                                           parameterModel.getDslConfiguration(),
                                                           parameterModel.getDisplayModel().orElse(null),
                                                           parameterModel.getLayoutModel().orElse(null),
                                                           parameterModel.getValueProviderModel()
                                                               .filter(filterBySinceModelProperty(targetVersion)).orElse(null),
                                                           parameterModel.getAllowedStereotypes(),
                                                           parameterModel.getModelProperties(),
                                                           parameterModel.getDeprecationModel().orElse(null),
                                                           parameterModel.getSemanticTerms(),
                                                           parameterModel.getFieldValueProviderModels().stream()
                                                               .filter(filterBySinceModelProperty(targetVersion))
                                                               .collect(Collectors.toList())))
        .collect(Collectors.toList());

  }

  /**
   * Models without a SinceMuleVersionModelProperty always pass. Otherwise both versions lose their
   * suffixes before the atLeast check. Worked example: target 4.2.0 against since 4.3.0 gives
   * false and the model is dropped, while since 4.2.0 gives true and the model is kept. Typed on
   * EnrichableModel, so one predicate serves components, parameters and value providers alike.
   */
  private static Predicate<EnrichableModel> filterBySinceModelProperty(MuleVersion targetMuleVersion) {
    return enrichableModel -> enrichableModel.getModelProperty(SinceMuleVersionModelProperty.class)
        .map(sinceMuleVersionModelProperty -> targetMuleVersion.withoutSuffixes()
            .atLeast(sinceMuleVersionModelProperty.getVersion().withoutSuffixes()))
        .orElse(true);
  }

  /**
   * The since check for the operation itself happens here. filterOperationModel then only filters
   * its inner parameter groups and nested components.
   */
  private List<OperationModel> filterOperationModels(List<OperationModel> operationModels) {
    return operationModels.stream()
        .filter(filterBySinceModelProperty(targetMuleVersion))
        .map(operationModel -> filterOperationModel(operationModel, targetMuleVersion))
        .collect(Collectors.toList());
  }

  /**
   * Rebuilds one operation with filtered parameter groups and nested components. It does not test
   * the operation's own since property, so callers that need that check apply it first, as
   * filterOperationModels does.
   */
  private static ImmutableOperationModel filterOperationModel(OperationModel operationModel, MuleVersion targetMuleVersion) {
    return new ImmutableOperationModel(operationModel.getName(), operationModel.getDescription(),
                                       filterParameterGroupModels(operationModel.getParameterGroupModels(), targetMuleVersion),
                                       filterNestableElementModels(operationModel.getNestedComponents(), targetMuleVersion),
                                       operationModel.getOutput(),
                                       operationModel.getOutputAttributes(),
                                       operationModel.isBlocking(),
                                       operationModel.getExecutionType(),
                                       operationModel.requiresConnection(),
                                       operationModel.isTransactional(),
                                       operationModel.supportsStreaming(),
                                       operationModel.getDisplayModel().orElse(null),
                                       operationModel.getErrorModels(),
                                       operationModel.getStereotype(),
                                       operationModel.getVisibility(),
                                       operationModel.getModelProperties(),
                                       operationModel.getNotificationModels(),
                                       operationModel.getDeprecationModel().orElse(null),
                                       operationModel.getSampleDataProviderModel().orElse(null),
                                       operationModel.getSemanticTerms());
  }

  /**
   * Drops nested elements that are too new, then rebuilds each survivor through the visitor. That
   * visitor calls back into this method for its own children, so the whole nested tree is filtered
   * depth-first.
   */
  private static List<? extends NestableElementModel> filterNestableElementModels(List<? extends NestableElementModel> components,
                                                                                  MuleVersion targetMuleVersion) {
    return components.stream()
        .filter(filterBySinceModelProperty(targetMuleVersion))
        .map(model -> filterNestedComponentModel(model, targetMuleVersion))
        .collect(Collectors.toList());
  }

  /**
   * A new visitor is created for each element because it holds the result in a field. Reusing one
   * visitor across elements would return whichever element it visited last.
   */
  private static NestableElementModel filterNestedComponentModel(NestableElementModel nestedModel,
                                                                 MuleVersion targetMuleVersion) {
    NestableElementModelFilterVisitor nestableElementModelVisitor =
        new NestableElementModelFilterVisitor(targetMuleVersion);
    nestedModel.accept(nestableElementModelVisitor);
    return nestableElementModelVisitor.getNestableElementModelFiltered();
  }

  /**
   * Single-use visitor that turns one nestable element into a filtered immutable copy of the
   * matching kind: component, chain or route. Its parameter groups and nested children are
   * filtered with the stored version.
   */
  private static class NestableElementModelFilterVisitor implements NestableElementModelVisitor {

    /**
     * Stays null until accept dispatches to one of the visit methods. If no visit method runs, the
     * getter returns null.
     */
    private NestableElementModel nestableElementModel = null;
    private MuleVersion targetMuleVersion;

    public NestableElementModelFilterVisitor(MuleVersion targetMuleVersion) {
      this.targetMuleVersion = targetMuleVersion;
    }

    /**
     * Must be read only after accept has been called on the element; before that it returns null.
     */
    public NestableElementModel getNestableElementModelFiltered() {
      return nestableElementModel;
    }

    /**
     * Nested component: max occurrences is unwrapped from Optional to null. Its own nested
     * components are filtered recursively before the copy is built.
     */
    @Override
    public void visit(NestedComponentModel nestedComponentModel) {
      this.nestableElementModel = new ImmutableNestedComponentModel(nestedComponentModel.getName(),
                                                                    nestedComponentModel.getDescription(),
                                                                    filterParameterGroupModels(nestedComponentModel
                                                                        .getParameterGroupModels(), targetMuleVersion),
                                                                    nestedComponentModel.getMinOccurs(),
                                                                    nestedComponentModel.getMaxOccurs().orElse(null),
                                                                    nestedComponentModel.getAllowedStereotypes(),
                                                                    filterNestableElementModels(nestedComponentModel
                                                                        .getNestedComponents(), targetMuleVersion),
                                                                    nestedComponentModel.getDisplayModel().orElse(null),
                                                                    nestedComponentModel.getErrorModels(),
                                                                    nestedComponentModel.getStereotype(),
                                                                    nestedComponentModel.getVisibility(),
                                                                    nestedComponentModel.getModelProperties(),
                                                                    nestedComponentModel.getDeprecationModel().orElse(null),
                                                                    nestedComponentModel.getSemanticTerms());

    }

    /**
     * Nested chain: keeps the required flag and allowed stereotypes, filters the parameter groups
     * and recurses into nested components.
     */
    @Override
    public void visit(NestedChainModel nestedChainModel) {
      this.nestableElementModel = new ImmutableNestedChainModel(nestedChainModel.getName(),
                                                                nestedChainModel.getDescription(),
                                                                filterParameterGroupModels(nestedChainModel
                                                                    .getParameterGroupModels(), targetMuleVersion),
                                                                nestedChainModel.isRequired(),
                                                                nestedChainModel.getAllowedStereotypes(),
                                                                filterNestableElementModels(nestedChainModel
                                                                    .getNestedComponents(), targetMuleVersion),
                                                                nestedChainModel.getDisplayModel().orElse(null),
                                                                nestedChainModel.getErrorModels(),
                                                                nestedChainModel.getStereotype(),
                                                                nestedChainModel.getVisibility(),
                                                                nestedChainModel.getModelProperties(),
                                                                nestedChainModel.getDeprecationModel().orElse(null),
                                                                nestedChainModel.getSemanticTerms());
    }

    /**
     * Nested route: the argument order differs from the other two kinds, with the display model
     * coming before min and max occurrences. Its nested components are filtered recursively.
     */
    @Override
    public void visit(NestedRouteModel nestedRouteModel) {
      this.nestableElementModel = new ImmutableNestedRouteModel(nestedRouteModel.getName(),
                                                                nestedRouteModel.getDescription(),
                                                                filterParameterGroupModels(nestedRouteModel
                                                                    .getParameterGroupModels(), targetMuleVersion),
                                                                nestedRouteModel.getDisplayModel().orElse(null),
                                                                nestedRouteModel.getMinOccurs(),
                                                                nestedRouteModel.getMaxOccurs().orElse(null),
                                                                filterNestableElementModels(nestedRouteModel
                                                                    .getNestedComponents(), targetMuleVersion),
                                                                nestedRouteModel.getStereotype(),
                                                                nestedRouteModel.getVisibility(),
                                                                nestedRouteModel.getModelProperties(),
                                                                nestedRouteModel.getDeprecationModel().orElse(null),
                                                                nestedRouteModel.getSemanticTerms());
    }
  }

  /**
   * Drops connection providers that are too new and filters the parameter groups of those that
   * remain. Management type, connectivity testing support and external libraries are copied
   * unchanged.
   */
  private List<ConnectionProviderModel> filterConnectionProviders(List<ConnectionProviderModel> connectionProviders) {
    return connectionProviders.stream()
        .filter(filterBySinceModelProperty(targetMuleVersion))
        .map(connectionProviderModel -> new ImmutableConnectionProviderModel(connectionProviderModel.getName(),
                                                                             connectionProviderModel.getDescription(),
                                                                             filterParameterGroupModels(connectionProviderModel
                                                                                 .getParameterGroupModels(),
                                                                                                        targetMuleVersion),
                                                                             connectionProviderModel
                                                                                 .getConnectionManagementType(),
                                                                             connectionProviderModel
                                                                                 .supportsConnectivityTesting(),
                                                                             connectionProviderModel
                                                                                 .getExternalLibraryModels(),
                                                                             connectionProviderModel.getDisplayModel()
                                                                                 .orElse(null),
                                                                             connectionProviderModel.getStereotype(),
                                                                             connectionProviderModel.getModelProperties(),
                                                                             connectionProviderModel.getDeprecationModel()
                                                                                 .orElse(null),
                                                                             connectionProviderModel.getSemanticTerms()))
        .collect(Collectors.toList());
  }


  /**
   * Applies the since check to each source, then lets filterSourceModel filter its parameter
   * groups and nested components.
   */
  private List<SourceModel> filterSourceModels(List<SourceModel> sourceModels) {
    return sourceModels.stream()
        .filter(filterBySinceModelProperty(targetMuleVersion))
        .map(sourceModel -> filterSourceModel(sourceModel, targetMuleVersion))
        .collect(Collectors.toList());
  }

  /**
   * Like filterOperationModel, this does not check the source's own since property. Success, error
   * and terminate callbacks are copied as the same references, so parameters inside them are not
   * filtered.
   */
  private static ImmutableSourceModel filterSourceModel(SourceModel sourceModel, MuleVersion targetMuleVersion) {
    return new ImmutableSourceModel(sourceModel.getName(), sourceModel.getDescription(),
                                    sourceModel.hasResponse(),
                                    sourceModel.runsOnPrimaryNodeOnly(),
                                    filterParameterGroupModels(sourceModel.getParameterGroupModels(), targetMuleVersion),
                                    filterNestableElementModels(sourceModel.getNestedComponents(), targetMuleVersion),
                                    sourceModel.getOutput(),
                                    sourceModel.getOutputAttributes(),
                                    sourceModel.getSuccessCallback(),
                                    sourceModel.getErrorCallback(),
                                    sourceModel.getTerminateCallback(),
                                    sourceModel.requiresConnection(),
                                    sourceModel.isTransactional(),
                                    sourceModel.supportsStreaming(),
                                    sourceModel.getDisplayModel().orElse(null),
                                    sourceModel.getStereotype(),
                                    sourceModel.getErrorModels(),
                                    sourceModel.getVisibility(), sourceModel.getModelProperties(),
                                    sourceModel.getNotificationModels(),
                                    sourceModel.getDeprecationModel().orElse(null),
                                    sourceModel.getSampleDataProviderModel().orElse(null),
                                    sourceModel.getSemanticTerms());
  }

  /**
   * Drops functions that are too new and filters the parameter groups of each function kept.
   * Output and model properties are copied unchanged.
   */
  private List<FunctionModel> filterFunctionModels(List<FunctionModel> functionModels) {
    return functionModels.stream()
        .filter(filterBySinceModelProperty(targetMuleVersion))
        .map(functionModel -> new ImmutableFunctionModel(functionModel.getName(),
                                                         functionModel.getDescription(),
                                                         filterParameterGroupModels(functionModel
                                                             .getParameterGroupModels(),
                                                                                    targetMuleVersion),
                                                         functionModel.getOutput(),
                                                         functionModel.getDisplayModel().orElse(null),
                                                         functionModel.getModelProperties(),
                                                         functionModel.getDeprecationModel().orElse(null)))
        .collect(Collectors.toList());
  }

  /**
   * Applies the since check to each construct before filterConstructModel rebuilds its inner
   * parts.
   */
  private List<ConstructModel> filterConstructModels(List<ConstructModel> constructModels) {
    return constructModels.stream()
        .filter(filterBySinceModelProperty(targetMuleVersion))
        .map(constructModel -> filterConstructModel(constructModel, targetMuleVersion))
        .collect(Collectors.toList());
  }

  /**
   * Rebuilds one construct with filtered parameter groups and nested components. It does not test
   * the construct's own since property; the list filter or the caller does that.
   */
  private static ImmutableConstructModel filterConstructModel(ConstructModel constructModel, MuleVersion targetMuleVersion) {
    return new ImmutableConstructModel(constructModel.getName(),
                                       constructModel.getDescription(),
                                       filterParameterGroupModels(constructModel
                                           .getParameterGroupModels(),
                                                                  targetMuleVersion),
                                       filterNestableElementModels(constructModel.getNestedComponents(), targetMuleVersion),
                                       constructModel.allowsTopLevelDeclaration(),
                                       constructModel.getDisplayModel().orElse(null),
                                       constructModel.getErrorModels(),
                                       constructModel.getStereotype(),
                                       constructModel.getVisibility(),
                                       constructModel.getModelProperties(),
                                       constructModel.getDeprecationModel().orElse(null),
                                       constructModel.getSemanticTerms());
  }

  /**
   * Mediator for a {@link ComponentModel} that will filter it and all it's inner components depending on the
   * {@link ComponentModelMediator#targetMuleVersion}.
   * 
   * @param <T> The type to be filtered
   */
  public static class ComponentModelMediator<T extends ComponentModel> {

    /**
     * Component to filter. It is never null after construction and is not changed by filtering,
     * because a new copy is built instead.
     */
    private T component;
    private MuleVersion targetMuleVersion;

    /**
     * Both arguments are checked for null before either field is set.
     */
    public ComponentModelMediator(MuleVersion targetMuleVersion, T component) {
      Preconditions.checkNotNull(targetMuleVersion, "targetMuleVersion cannot be null");
      Preconditions.checkNotNull(component, "component cannot be null");
      this.targetMuleVersion = targetMuleVersion;
      this.component = component;
    }

    /**
     * Double dispatch through the component's accept picks the matching static filter helper.
     * Operations, sources and constructs get a filtered copy. For nested component, chain or route
     * models the visit methods do nothing, so this returns null. The top-level component is never
     * dropped for its own since property; only its inner parts are. The unchecked cast requires T
     * to accept the ImmutableXModel type that is produced.
     */
    @SuppressWarnings("unchecked")
    public T getFilteredComponentModel() {
      // A Reference holds the result because the anonymous visitor cannot assign a local variable
      // of the enclosing method.
      Reference<T> filteredModel = new Reference<>();
      this.component.accept(new ComponentModelVisitor() {

        // Empty on purpose for nested kinds: the Reference stays unset, so the getter returns null
        // for them.
        public void visit(org.mule.runtime.api.meta.model.nested.NestedComponentModel component) {}

        public void visit(org.mule.runtime.api.meta.model.nested.NestedChainModel component) {}

        public void visit(org.mule.runtime.api.meta.model.nested.NestedRouteModel component) {}

        // Constructs are filtered through the same helper that the extension-level construct list
        // uses.
        public void visit(org.mule.runtime.api.meta.model.construct.ConstructModel constructModel) {
          filteredModel.set((T) filterConstructModel(constructModel, targetMuleVersion));
        }

        // Operations go through the shared static operation filter with this mediator's own target
        // version.
        public void visit(org.mule.runtime.api.meta.model.operation.OperationModel operationModel) {
          filteredModel.set((T) filterOperationModel(operationModel, targetMuleVersion));
        }

        // Sources go through the shared static source filter with this mediator's own target
        // version.
        public void visit(org.mule.runtime.api.meta.model.source.SourceModel sourceModel) {
          filteredModel.set((T) filterSourceModel(sourceModel, targetMuleVersion));
        };
      });
      // Null unless one of the operation, source or construct visits set the reference.
      return filteredModel.get();
    }

  }
}
