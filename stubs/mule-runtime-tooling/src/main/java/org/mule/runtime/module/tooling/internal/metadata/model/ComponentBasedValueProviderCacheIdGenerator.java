// Stand-in for outside code: org.mule.runtime.module.tooling.internal.metadata.model.ComponentBasedValueProviderCacheIdGenerator, with the members its callers use.
package org.mule.runtime.module.tooling.internal.metadata.model;

import static org.mule.runtime.module.tooling.internal.metadata.model.ModelBasedMetadataCacheIdGeneratorFactory.describe;
import static org.mule.runtime.module.tooling.internal.metadata.model.ModelBasedMetadataCacheIdGeneratorFactory.hash;

import java.util.Optional;

import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.core.internal.value.cache.ValueProviderCacheId;
import org.mule.runtime.core.internal.value.cache.ValueProviderCacheIdGenerator;
import org.mule.runtime.metadata.api.locator.ComponentLocator;

/**
 * The key of the values resolved for a parameter (or a field of it) of a component: what the component is and its
 * parameters' values, with the parameter (and field) named.
 */
public class ComponentBasedValueProviderCacheIdGenerator implements ValueProviderCacheIdGenerator<ComponentAst> {

  public ComponentBasedValueProviderCacheIdGenerator(DslResolvingContext context, ComponentLocator<ComponentAst> locator) {}

  @Override
  public Optional<ValueProviderCacheId> getIdForResolvedValues(ComponentAst component, String parameterName) {
    return Optional.of(new ValueProviderCacheId(hash(describe(component)) + "-" + hash(parameterName)));
  }

  @Override
  public Optional<ValueProviderCacheId> getIdForResolvedValues(ComponentAst component, String parameterName,
                                                               String targetSelector) {
    return Optional.of(new ValueProviderCacheId(hash(describe(component)) + "-" + hash(parameterName + "." + targetSelector)));
  }
}
