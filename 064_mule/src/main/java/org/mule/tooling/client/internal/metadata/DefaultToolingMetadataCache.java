/*
 * Caches component metadata, metadata keys and failures in three maps handed in by the caller,
 * keying each entry with ids from the cache id generator. A component metadata request first
 * returns any cached failure, then tries to rebuild the model from cached types, and only then
 * runs the resolver, caching its failures or spreading its successful types into the type map.
 * Metadata keys are cached whole, per component id. Disposal removes the component's failure entry
 * and then either every key and type entry related to a configuration's id or the dynamic type and
 * key entries of a single component.
 */
package org.mule.tooling.client.internal.metadata;

import static java.lang.String.format;
import static org.mule.runtime.api.metadata.resolving.MetadataResult.failure;
import static org.mule.tooling.client.internal.metadata.DefaultToolingCacheIdGenerator.areRelated;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.api.exception.ToolingException;

public class DefaultToolingMetadataCache implements MetadataCache {


  /**
   * Shared with ComponentModelMediator and MetadataCachePopulator, which read and fill it with
   * types keyed by the generator's ids.
   */
  private Map<String, MetadataType> metadataTypesCache;
  /**
   * Holds a failure list per component metadata id so a failing resolver is not rerun until the
   * entry is disposed.
   */
  private Map<String, List<MetadataFailure>> failureMetadataComponentCache;
  private Map<String, MetadataResult<MetadataKeysContainer>> metadataKeysCache;
  private ToolingCacheIdGenerator<ComponentAst> cacheIdGenerator;

  public DefaultToolingMetadataCache(Map<String, MetadataType> metadataTypesCache,
                                     Map<String, List<MetadataFailure>> failureMetadataComponentCache,
                                     Map<String, MetadataResult<MetadataKeysContainer>> metadataKeysCache,
                                     ToolingCacheIdGenerator<ComponentAst> metadataCacheIdGenerator) {
    this.metadataTypesCache = metadataTypesCache;
    this.failureMetadataComponentCache = failureMetadataComponentCache;
    this.metadataKeysCache = metadataKeysCache;
    this.cacheIdGenerator = metadataCacheIdGenerator;
  }

  @Override
  public MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst,
                                                             Callable<MetadataResult<OperationModel>> resolver) {
    // Components without an operation model are rejected before any cache lookup.
    OperationModel operationModel =
        componentAst.getModel(OperationModel.class).orElseThrow(() -> new IllegalArgumentException(
                                                                                                   format("Operation model should be present for component: %s",
                                                                                                          componentAst
                                                                                                              .getLocation())));
    return getComponentMetadata(operationModel, componentAst, resolver);
  }

  @Override
  public MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst,
                                                       Callable<MetadataResult<SourceModel>> resolver) {

    SourceModel sourceModel =
        componentAst.getModel(SourceModel.class).orElseThrow(() -> new IllegalArgumentException(
                                                                                                format("Source model should be present for component: %s",
                                                                                                       componentAst
                                                                                                           .getLocation())));
    return getComponentMetadata(sourceModel, componentAst, resolver);
  }

  private <T extends ComponentModel> MetadataResult<T> getComponentMetadata(T staticComponentModel, ComponentAst componentAst,
                                                                            Callable<MetadataResult<T>> resolver) {
    // Every cache step below depends on this id, so a component for which none can be built fails
    // here with IllegalArgumentException.
    String failureComponentKey = cacheIdGenerator.getIdForComponentMetadata(componentAst)
        .orElseThrow(() -> new IllegalArgumentException(format("Couldn't create a metadata cache id for component: %s",
                                                               componentAst.getLocation())));

    // Cached failures win over everything else; a component that once failed keeps failing until
    // dispose removes this entry.
    if (failureMetadataComponentCache.containsKey(failureComponentKey)) {
      return failure(failureMetadataComponentCache.get(failureComponentKey));
    }
    ComponentModelMediator<T, ComponentAst> componentModelMediator =
        new ComponentModelMediator<>(metadataTypesCache, cacheIdGenerator, componentAst, componentAst.getLocation().toString(),
                                     staticComponentModel);

    // Tries to assemble the model from already cached types; an empty result makes the code fall
    // through to the resolver.
    Optional<T> enrichComponentModel = componentModelMediator.enrichComponentModel();

    if (enrichComponentModel.isPresent()) {
      return MetadataResult.success(enrichComponentModel.get());
    }

    // Exceptions from the resolver surface as ToolingException and nothing is cached; only a
    // returned failure result is stored.
    MetadataResult<T> result = executeHandling(resolver);
    if (!result.isSuccess()) {
      // putIfAbsent keeps the first failure list recorded for this id if another one is already
      // present.
      failureMetadataComponentCache.putIfAbsent(failureComponentKey, result.getFailures());
      return result;
    }

    // Stores the resolved types so the next request for this component can be answered by the
    // mediator without the resolver.
    new MetadataCachePopulator<>(metadataTypesCache, cacheIdGenerator, componentAst, result.get())
        .populateCache();
    return result;
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst,
                                                               Callable<MetadataResult<MetadataKeysContainer>> resolver) {
    // computeIfAbsent stores failed results as well as successful ones; if the resolver throws,
    // the Map contract leaves no entry, so the next call retries.
    return cacheIdGenerator
        .getIdForMetadataKeys(componentAst)
        .map(id -> metadataKeysCache.computeIfAbsent(id, k -> executeHandling(resolver)))
        .orElseThrow(() -> new IllegalArgumentException(format("Couldn't create a metadata cache id for component: %s",
                                                               componentAst.getLocation())));
  }

  @Override
  public void dispose(ComponentAst componentAst) {
    Optional<String> componentCacheId = cacheIdGenerator.getIdForComponentMetadata(componentAst);
    // Removing from the key set removes the entry from the backing map.
    componentCacheId.ifPresent(cid -> failureMetadataComponentCache.keySet().remove(cid));

    componentAst.getModel(ConfigurationModel.class).map(cm -> {
      disposeConfig(componentAst);
      return null;
    }).orElseGet(() -> {
      componentAst.getModel(ParameterizedModel.class)
          .ifPresent(pm -> disposeTypes(componentAst, pm.getAllParameterModels()));
      return null;
    });
  }

  @Override
  public void invalidateMetadataKeysFor(ComponentAst componentAst) {
    // Only the keys entry is dropped; cached types and failures for the component stay.
    Optional<String> componentKeysCacheId = cacheIdGenerator.getIdForMetadataKeys(componentAst);
    componentKeysCacheId.ifPresent(cid -> metadataKeysCache.keySet().remove(cid));
  }

  private void disposeConfig(ComponentAst configAst) {
    Optional<String> configId = cacheIdGenerator.getIdForComponentMetadata(configAst);
    configId.ifPresent(id -> {
      // The configuration's own metadata id acts as the parent id, so every key and type entry
      // whose id is related to it by areRelated is removed from both maps.
      disposeAllConfigRelated(id, metadataKeysCache);
      disposeAllConfigRelated(id, metadataTypesCache);
    });
  }

  private void disposeAllConfigRelated(String configId, Map<String, ?> externalCache) {
    // removeIf on the key set deletes matching entries from the map itself.
    externalCache.keySet().removeIf(k -> areRelated(configId, k));
  }

  private void disposeTypes(ComponentAst component, List<ParameterModel> parameterModels) {
    // Ids are gathered first and removed together; only outputs, attributes and parameters with
    // dynamic types are collected, since those are the entries this component can have put in the
    // shared type map.
    Set<String> typesToRemove = new HashSet<>();
    component.getModel(HasOutputModel.class).ifPresent(om -> {
      if (om.getOutput().hasDynamicType()) {
        cacheIdGenerator.getIdForComponentOutputMetadata(component).ifPresent(typesToRemove::add);
      }
      if (om.getOutputAttributes().hasDynamicType()) {
        cacheIdGenerator.getIdForComponentAttributesMetadata(component).ifPresent(typesToRemove::add);
      }
    });
    for (ParameterModel parameterModel : parameterModels) {
      if (parameterModel.hasDynamicType()) {
        cacheIdGenerator.getIdForComponentInputMetadata(component, parameterModel.getName()).ifPresent(typesToRemove::add);
      }
    }
    metadataTypesCache.keySet().removeAll(typesToRemove);
    // The component's metadata keys are dropped too, as they may depend on the same parameters.
    cacheIdGenerator.getIdForMetadataKeys(component).ifPresent(id -> metadataKeysCache.keySet().remove(id));
  }


  private <T> MetadataResult<T> executeHandling(Callable<MetadataResult<T>> callable) {
    try {
      // Checked exceptions from the resolver are wrapped unchecked; a failure result is returned
      // as is, not thrown.
      return callable.call();
    } catch (Exception e) {
      throw new ToolingException(e);
    }
  }

}
