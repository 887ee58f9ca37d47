/*
 * Caches that never store anything: each getValues and metadata method ignores the declaration and
 * forceResolution and simply runs the resolver. The two static helpers turn a resolver's exception
 * into a failed ValueResult or MetadataResult. resolveValues is also the resolving step
 * DefaultDeclarationValueProviderCache hands to CacheLookup.
 */
package org.mule.tooling.client.internal.session.cache;

import java.util.concurrent.Callable;

import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.value.ResolvingFailure;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ElementDeclaration;

/**
 * The caches of a session made without cache storage: every lookup resolves; a resolver's failure comes back as a
 * failed result.
 */
public class NoOpDeclarationCache implements DeclarationValueProviderCache, DeclarationMetadataCache {

  /**
   * The constructor is private, so instances come only from here; each call gives a new instance.
   */
  public static NoOpDeclarationCache noOpDeclarationCache() {
    return new NoOpDeclarationCache();
  }

  private NoOpDeclarationCache() {}

  @Override
  public ValueResult getValues(ElementDeclaration declaration, String parameterName, Callable<ValueResult> resolver,
                               boolean forceResolution) {
    // No key is built and nothing is kept, so two calls for the same parameter run the resolver
    // twice.
    return resolveValues(resolver);
  }

  @Override
  public ValueResult getValues(ElementDeclaration declaration, String parameterName, String targetSelector,
                               Callable<ValueResult> resolver, boolean forceResolution) {
    return resolveValues(resolver);
  }

  @Override
  public MetadataResult<ComponentMetadataTypesDescriptor> getComponentMetadata(ComponentElementDeclaration declaration,
                                                                               Callable<MetadataResult<ComponentMetadataTypesDescriptor>> resolver,
                                                                               boolean forceResolution) {
    return resolveMetadata(resolver);
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentElementDeclaration declaration,
                                                               Callable<MetadataResult<MetadataKeysContainer>> resolver,
                                                               boolean forceResolution) {
    return resolveMetadata(resolver);
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeysPartialFetch(ParameterizedModel model,
                                                                           ComponentElementDeclaration declaration,
                                                                           Callable<MetadataResult<MetadataKeysContainer>> resolver,
                                                                           boolean forceResolution) {
    return resolveMetadata(resolver);
  }

  /**
   * Package-private and static so the storage-backed cache in this package can reuse the same
   * conversion. Any checked or unchecked Exception from the resolver becomes a failed ValueResult
   * built from it; an Error is not caught and reaches the caller.
   */
  static ValueResult resolveValues(Callable<ValueResult> resolver) {
    try {
      return resolver.call();
    } catch (Exception e) {
      return ValueResult.resultFrom(ResolvingFailure.Builder.newFailure(e).build());
    }
  }

  static <T> MetadataResult<T> resolveMetadata(Callable<MetadataResult<T>> resolver) {
    try {
      return resolver.call();
    } catch (Exception e) {
      // The failure is marked as belonging to the component itself, whichever kind of metadata the
      // resolver was fetching.
      return MetadataResult.failure(MetadataFailure.Builder.newFailure(e).onComponent());
    }
  }
}
