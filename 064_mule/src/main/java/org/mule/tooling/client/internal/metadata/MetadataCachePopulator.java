/*
 * Writes the dynamic types of a model the runtime resolved into a shared map, each under the key
 * the generator gives for the component, so that later lookups by that key find the resolved type.
 * Only the output, the output attributes and the parameters marked dynamic are stored; static
 * types are skipped.
 */
package org.mule.tooling.client.internal.metadata;

import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;

/**
 * Keeps the dynamic types of a model the runtime resolved for a component (its output, output attributes and dynamic
 * parameters) in the types cache, under the keys that {@link ComponentModelMediator} looks them up by.
 */
public class MetadataCachePopulator<T extends ComponentModel, M> {

  private final Map<String, MetadataType> metadataTypesCache;
  private final ToolingCacheIdGenerator<M> cacheIdGenerator;
  private final M component;
  private final T resolvedModel;

  public MetadataCachePopulator(Map<String, MetadataType> metadataTypesCache, ToolingCacheIdGenerator<M> cacheIdGenerator,
                                M component, T resolvedModel) {
    this.metadataTypesCache = metadataTypesCache;
    this.cacheIdGenerator = cacheIdGenerator;
    this.component = component;
    this.resolvedModel = resolvedModel;
  }

  public void populateCache() {
    // Output and attributes are checked only for models that have an output; a null output or
    // attributes model is skipped rather than failing.
    if (resolvedModel instanceof HasOutputModel) {
      HasOutputModel outputModel = (HasOutputModel) resolvedModel;
      if (outputModel.getOutput() != null && outputModel.getOutput().hasDynamicType()) {
        // An empty key from the generator caches nothing and leaves any existing entry as it is; a
        // present key overwrites it.
        cacheIdGenerator.getIdForComponentOutputMetadata(component)
            .ifPresent(id -> metadataTypesCache.put(id, outputModel.getOutput().getType()));
      }
      if (outputModel.getOutputAttributes() != null && outputModel.getOutputAttributes().hasDynamicType()) {
        cacheIdGenerator.getIdForComponentAttributesMetadata(component)
            .ifPresent(id -> metadataTypesCache.put(id, outputModel.getOutputAttributes().getType()));
      }
    }
    for (Object parameter : resolvedModel.getAllParameterModels()) {
      // Each dynamic parameter is stored under its own input key, named after the parameter.
      ParameterModel parameterModel = (ParameterModel) parameter;
      if (parameterModel.hasDynamicType()) {
        cacheIdGenerator.getIdForComponentInputMetadata(component, parameterModel.getName())
            .ifPresent(id -> metadataTypesCache.put(id, parameterModel.getType()));
      }
    }
  }
}
