/*
 * Rebuilds a component model as an immutable copy in which each dynamic parameter, output and
 * output-attributes type is swapped for a type read from a cache keyed by the id generator. A
 * visitor picks the rebuild path for construct, operation or source models. Parameter groups and
 * nested elements are resolved recursively through the same helpers, so the deepest nested
 * parameter is checked too. A single missing cache entry throws MissingDynamicMetadataException,
 * which unwinds the whole traversal and makes the result empty. A failure to generate a cache key
 * instead throws IllegalArgumentException, which is not caught here.
 */
package org.mule.tooling.client.internal.metadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.ComponentModelVisitor;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.display.LayoutModel;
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
import org.mule.runtime.extension.api.model.ImmutableOutputModel;
import org.mule.runtime.extension.api.model.construct.ImmutableConstructModel;
import org.mule.runtime.extension.api.model.nested.ImmutableNestedChainModel;
import org.mule.runtime.extension.api.model.nested.ImmutableNestedComponentModel;
import org.mule.runtime.extension.api.model.nested.ImmutableNestedRouteModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterGroupModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel;
import org.mule.runtime.extension.api.model.source.ImmutableSourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This struct consumes a cached {@link ComponentModel} and enrich the component parameter and output types in case these are
 * dynamic. For every dynamic type, it tries to get the metadata type from the {@link #metadataTypesCache}. With the following
 * logic: <br>
 * - Tries to resolve the metadata type for a dynamic parameter. If not found, it returns an empty optional.
 * - Tries to resolve the metadata type for the dynamic output definition. If not found, it returns an empty optional. <br>
 * To understand how the cache keys are generating evaluate {@link ToolingCacheIdGenerator} that is used to create them.
 */
public class ComponentModelMediator<T extends ComponentModel, M> {

  private static final Logger LOGGER = LoggerFactory.getLogger(ComponentModelMediator.class);
  /**
   * Builds cache keys from the component instance, not from the model being rebuilt.
   */
  private ToolingCacheIdGenerator<M> cacheIdGenerator;
  /**
   * Only read here, through containsKey and get; entries are never added or removed.
   */
  private Map<String, MetadataType> metadataTypesCache;
  private M component;
  /**
   * Used only in log and exception messages.
   */
  private String componentIdentifier;
  private T componentModel;

  public ComponentModelMediator(Map<String, MetadataType> metadataTypesCache, ToolingCacheIdGenerator<M> cacheIdGenerator,
                                M component, String componentIdentifier, T componentModel) {
    this.metadataTypesCache = metadataTypesCache;
    this.cacheIdGenerator = cacheIdGenerator;
    this.component = component;
    this.componentIdentifier = componentIdentifier;
    this.componentModel = componentModel;
  }

  public Optional<T> enrichComponentModel() {
    // A Reference is used because the anonymous visitor cannot assign a local variable.
    Reference<T> filteredModel = new Reference<>();
    try {
      // The casts below assume T is the model type that will be visited; a mismatch would only
      // surface where the caller uses the returned value.
      componentModel.accept(new ComponentModelVisitor() {

        @Override
        public void visit(ConstructModel constructModel) {
          filteredModel.set((T) resolveConstructModel(constructModel));
        }

        @Override
        public void visit(OperationModel operationModel) {
          filteredModel.set((T) resolveOperationModel(operationModel));
        }

        @Override
        public void visit(SourceModel sourceModel) {
          filteredModel.set((T) resolveSourceModel(sourceModel));
        }

        // Nested kinds never set the reference, so a top-level nested model yields an empty
        // Optional rather than a copy.
        @Override
        public void visit(NestedComponentModel model) {
          // Not used
        }

        @Override
        public void visit(NestedChainModel model) {
          // Not used
        }

        @Override
        public void visit(NestedRouteModel model) {
          // Not used
        }
      });
    } catch (MissingDynamicMetadataException e) {
      // Any cache miss at any depth ends here, so callers get either a fully resolved model or
      // nothing, never a partly resolved one.
      return Optional.empty();
    }
    return Optional.ofNullable(filteredModel.get());
  }

  private List<ParameterGroupModel> resolveParameterGroupModels(List<ParameterGroupModel> parameterGroupModels) {
    // Group order is kept and only the parameter models are rebuilt; an absent display or layout
    // model is passed to the constructor as null.
    return parameterGroupModels.stream()
        .map(parameterGroupModel -> new ImmutableParameterGroupModel(parameterGroupModel.getName(),
                                                                     parameterGroupModel.getDescription(),
                                                                     resolveParameterModels(parameterGroupModel.getParameterModels()),
                                                                     parameterGroupModel.getExclusiveParametersModels(),
                                                                     parameterGroupModel.isShowInDsl(),
                                                                     parameterGroupModel.getDisplayModel().orElse(null),
                                                                     parameterGroupModel.getLayoutModel().orElse(null),
                                                                     parameterGroupModel.getModelProperties()))
        .collect(Collectors.toList());
  }

  private List<ParameterModel> resolveParameterModels(List<ParameterModel> parameterModels) {
    return parameterModels.stream()
        .map(parameterModel -> {
          // Static types are copied as they are; only dynamic ones are looked up.
          MetadataType type = parameterModel.getType();
          if (parameterModel.hasDynamicType()) {
            // The key depends on the component and the parameter name, so two dynamic parameters
            // of one component use separate cache entries.
            String componentInputMetadataKey =
                cacheIdGenerator.getIdForComponentInputMetadata(component, parameterModel.getName())
                    .orElseThrow(() -> new IllegalArgumentException(String.format("Couldn't generate a MetadataCacheId for %s parameter name: %s",
                                                                                  componentIdentifier, parameterModel.getName())));
            // For example, a component with dynamic parameter "payload" whose key is absent from
            // the cache aborts the whole enrichment, even if every other type resolves.
            if (!metadataTypesCache.containsKey(componentInputMetadataKey)) {
              if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("Dynamic MetadataType for parameter: %s (componentModel: %s) not present in cache",
                                           parameterModel.getName(), componentIdentifier));
              }
              throw new MissingDynamicMetadataException();
            }
            type = metadataTypesCache.get(componentInputMetadataKey);
          }

          // hasDynamicType is carried over unchanged, so the copy still marks the parameter as
          // dynamic although its type is now the cached one.
          return new ImmutableParameterModel(parameterModel.getName(),
                                             parameterModel.getDescription(),
                                             type,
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
                                             parameterModel.getValueProviderModel().orElse(null),
                                             parameterModel.getAllowedStereotypes(),
                                             parameterModel.getModelProperties(),
                                             parameterModel.getDeprecationModel().orElse(null));
        }).collect(Collectors.toList());
  }

  private List<? extends NestableElementModel> resolveNestableElementModels(List<? extends NestableElementModel> components) {
    // Each nested element is rebuilt through the filter visitor, and its own nested elements are
    // handled by recursion back into this method.
    return components.stream().map(this::resolveNestedComponentModel).collect(Collectors.toList());
  }

  private NestableElementModel resolveNestedComponentModel(NestableElementModel nestedModel) {
    // A new visitor is made per element because it keeps its result in a field.
    NestableElementModelFilterVisitor nestableElementModelVisitor = new NestableElementModelFilterVisitor();
    nestedModel.accept(nestableElementModelVisitor);
    return nestableElementModelVisitor.getNestableElementModelFiltered();
  }

  private ImmutableOperationModel resolveOperationModel(OperationModel operationModel) {
    // Parameter groups, nested components, output and output attributes are resolved; every other
    // property is copied from the original model.
    return new ImmutableOperationModel(operationModel.getName(),
                                       operationModel.getDescription(),
                                       resolveParameterGroupModels(operationModel.getParameterGroupModels()),
                                       resolveNestableElementModels(operationModel.getNestedComponents()),
                                       resolveOutputModel(operationModel.getOutput()),
                                       resolveOutputAttributesModel(operationModel.getOutputAttributes()),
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
                                       operationModel.getDeprecationModel().orElse(null));
  }

  private OutputModel resolveOutputModel(OutputModel outputModel) {
    // The output key depends only on the component, so each component has one output entry in the
    // cache.
    MetadataType type = outputModel.getType();
    if (outputModel.hasDynamicType()) {
      String componentOutputMetadataKey = cacheIdGenerator.getIdForComponentOutputMetadata(component).orElseThrow(() -> new IllegalArgumentException(String.format("Couldn't generate a MetadataCacheId for %s output",
                                                                                                                                                                 componentIdentifier)));
      // A static output with dynamic attributes, for example, copies the output type here and then
      // looks up only the attributes key in resolveOutputAttributesModel.
      if (!metadataTypesCache.containsKey(componentOutputMetadataKey)) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(String.format("Dynamic output MetadataType for componentModel: %s not present in cache",
                                     componentIdentifier));
        }
        throw new MissingDynamicMetadataException();
      }
      type = metadataTypesCache.get(componentOutputMetadataKey);
    }
    return new ImmutableOutputModel(outputModel.getDescription(), type, outputModel.hasDynamicType(),
                                    outputModel.getModelProperties());
  }

  private OutputModel resolveOutputAttributesModel(OutputModel outputModel) {
    MetadataType type = outputModel.getType();
    if (outputModel.hasDynamicType()) {
      // Uses the attributes key, which is separate from the output key, so output and attributes
      // types are cached and looked up independently.
      String componentAttributesMetadataKey = cacheIdGenerator.getIdForComponentAttributesMetadata(component).orElseThrow(() -> new IllegalArgumentException(String.format("Couldn't generate a MetadataCacheId for %s output attributes",
                                                                                                                                                                       componentIdentifier)));
      if (!metadataTypesCache.containsKey(componentAttributesMetadataKey)) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(String.format("Dynamic output attributes MetadataType for componentModel: %s not present in cache",
                                     componentIdentifier));
        }
        throw new MissingDynamicMetadataException();
      }
      type = metadataTypesCache.get(componentAttributesMetadataKey);
    }
    return new ImmutableOutputModel(outputModel.getDescription(), type, outputModel.hasDynamicType(),
                                    outputModel.getModelProperties());
  }

  private ImmutableSourceModel resolveSourceModel(SourceModel sourceModel) {
    // Success, error and terminate callbacks are passed through as they are, so any dynamic
    // parameter types inside them stay unresolved.
    return new ImmutableSourceModel(sourceModel.getName(),
                                    sourceModel.getDescription(),
                                    sourceModel.hasResponse(),
                                    sourceModel.runsOnPrimaryNodeOnly(),
                                    resolveParameterGroupModels(sourceModel.getParameterGroupModels()),
                                    resolveNestableElementModels(sourceModel.getNestedComponents()),
                                    resolveOutputModel(sourceModel.getOutput()),
                                    resolveOutputAttributesModel(sourceModel.getOutputAttributes()),
                                    sourceModel.getSuccessCallback(),
                                    sourceModel.getErrorCallback(),
                                    sourceModel.getTerminateCallback(),
                                    sourceModel.requiresConnection(),
                                    sourceModel.isTransactional(),
                                    sourceModel.supportsStreaming(),
                                    sourceModel.getDisplayModel().orElse(null),
                                    sourceModel.getStereotype(),
                                    sourceModel.getErrorModels(),
                                    sourceModel.getVisibility(),
                                    sourceModel.getModelProperties(),
                                    sourceModel.getNotificationModels(),
                                    sourceModel.getDeprecationModel().orElse(null));
  }

  private ImmutableConstructModel resolveConstructModel(ConstructModel constructModel) {
    // Constructs have no output or attributes models, so only parameter groups and nested
    // components are resolved.
    return new ImmutableConstructModel(constructModel.getName(),
                                       constructModel.getDescription(),
                                       resolveParameterGroupModels(constructModel.getParameterGroupModels()),
                                       resolveNestableElementModels(constructModel.getNestedComponents()),
                                       constructModel.allowsTopLevelDeclaration(),
                                       constructModel.getDisplayModel().orElse(null),
                                       constructModel.getErrorModels(),
                                       constructModel.getStereotype(),
                                       constructModel.getVisibility(),
                                       constructModel.getModelProperties(),
                                       constructModel.getDeprecationModel().orElse(null));
  }

  /**
   * Unchecked so it can be thrown from stream lambdas and visitor methods, which cannot declare
   * checked exceptions, and caught only in enrichComponentModel.
   */
  public static class MissingDynamicMetadataException extends RuntimeException {
  }

  /**
   * Inner class so its visit methods can call the enclosing mediator's resolvers and share its
   * cache and component.
   */
  private class NestableElementModelFilterVisitor implements NestableElementModelVisitor {

    /**
     * Stays null until one of the visit methods runs.
     */
    private NestableElementModel nestableElementModel = null;

    public NestableElementModel getNestableElementModelFiltered() {
      return nestableElementModel;
    }

    @Override
    public void visit(NestedComponentModel nestedComponentModel) {
      // An absent maximum occurrence becomes null; parameter groups and nested components are
      // resolved recursively, so a cache miss deep in the nesting still aborts the whole
      // enrichment.
      nestableElementModel = new ImmutableNestedComponentModel(nestedComponentModel.getName(),
                                                               nestedComponentModel.getDescription(),
                                                               resolveParameterGroupModels(nestedComponentModel.getParameterGroupModels()),
                                                               nestedComponentModel.getMinOccurs(),
                                                               nestedComponentModel.getMaxOccurs().orElse(null),
                                                               nestedComponentModel.getAllowedStereotypes(),
                                                               resolveNestableElementModels(nestedComponentModel.getNestedComponents()),
                                                               nestedComponentModel.getDisplayModel().orElse(null),
                                                               nestedComponentModel.getErrorModels(),
                                                               nestedComponentModel.getStereotype(),
                                                               nestedComponentModel.getVisibility(),
                                                               nestedComponentModel.getModelProperties(),
                                                               nestedComponentModel.getDeprecationModel().orElse(null),
                                                               nestedComponentModel.getSemanticTerms());
    }

    @Override
    public void visit(NestedChainModel nestedChainModel) {
      // Only parameter groups and nested components are resolved; the required flag and the
      // remaining properties are copied from the original chain model.
      nestableElementModel = new ImmutableNestedChainModel(nestedChainModel.getName(),
                                                           nestedChainModel.getDescription(),
                                                           resolveParameterGroupModels(nestedChainModel.getParameterGroupModels()),
                                                           nestedChainModel.isRequired(),
                                                           nestedChainModel.getAllowedStereotypes(),
                                                           resolveNestableElementModels(nestedChainModel.getNestedComponents()),
                                                           nestedChainModel.getDisplayModel().orElse(null),
                                                           nestedChainModel.getErrorModels(),
                                                           nestedChainModel.getStereotype(),
                                                           nestedChainModel.getVisibility(),
                                                           nestedChainModel.getModelProperties(),
                                                           nestedChainModel.getDeprecationModel().orElse(null),
                                                           nestedChainModel.getSemanticTerms());
    }

    @Override
    public void visit(NestedRouteModel nestedRouteModel) {
      // Like the other nested kinds, an absent maximum occurrence is passed as null and parameter
      // groups and nested components are resolved recursively.
      nestableElementModel = new ImmutableNestedRouteModel(nestedRouteModel.getName(),
                                                           nestedRouteModel.getDescription(),
                                                           resolveParameterGroupModels(nestedRouteModel.getParameterGroupModels()),
                                                           nestedRouteModel.getDisplayModel().orElse(null),
                                                           nestedRouteModel.getMinOccurs(),
                                                           nestedRouteModel.getMaxOccurs().orElse(null),
                                                           resolveNestableElementModels(nestedRouteModel.getNestedComponents()),
                                                           nestedRouteModel.getStereotype(),
                                                           nestedRouteModel.getVisibility(),
                                                           nestedRouteModel.getModelProperties(),
                                                           nestedRouteModel.getDeprecationModel().orElse(null),
                                                           nestedRouteModel.getSemanticTerms());
    }
  }
}
