/*
 * Lists the values a metadata key part can take for one component declaration. resolve first
 * fetches the component's keys through the metadata cache, whose fallback runs the key call on the
 * remote declaration session. The keys are then narrowed to the part asked for, using the filter
 * and the values the declaration gives the upper parts. The key tree becomes the API's resolved
 * values. Failures of the fetch or of the filter come back as failed results rather than
 * exceptions; the failure codes and conversions come from SkeletalValueResolver.
 */
package org.mule.tooling.client.internal.session.mediator.resolver;

import static java.util.stream.Collectors.toCollection;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;
import org.mule.runtime.extension.api.property.TypeResolversInformationModelProperty;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.session.cache.DeclarationMetadataCache;
import org.mule.tooling.client.internal.session.filter.MetadataKeyFilter;
import org.mule.tooling.client.internal.session.filter.exception.UnknownLevelValueException;

/**
 * Values of a metadata key part: the component's metadata keys, resolved on the remote session (through the cache; a
 * partial key resolver a level at a time), narrowed to the part asked for by the values the declaration gives to the
 * upper parts. A value the keys do not have is no failure for a part the key resolver does not provide, nor for the
 * first part.
 */
public class MetadataKeyResolver extends SkeletalValueResolver<MetadataResult<MetadataKeysContainer>> {

  /**
   * The component whose keys are fetched; it is sent to the remote session and also handed to the
   * cache and the filter.
   */
  private final ComponentElementDeclaration declaration;
  /**
   * Describes the key part being resolved; only its provided-by-resolver flag and its order are
   * read, when an upper value is unknown.
   */
  private final MetadataKeyPartModelProperty metadataKeyPartModelProperty;
  private final DeclarationMetadataCache metadataCache;
  private final MetadataKeyFilter metadataKeyFilter;

  /**
   * The session function comes from the factory and turns a failure to open a remote session into
   * a failed MetadataResult, so resolve handles it like any other failure.
   */
  public MetadataKeyResolver(SessionFunction<MetadataResult<MetadataKeysContainer>> sessionFunction, boolean ignoreCache,
                             ComponentElementDeclaration declaration, MetadataKeyPartModelProperty metadataKeyPartModelProperty,
                             DeclarationMetadataCache metadataCache, MetadataKeyFilter metadataKeyFilter) {
    super(sessionFunction, ignoreCache);
    this.declaration = declaration;
    this.metadataKeyPartModelProperty = metadataKeyPartModelProperty;
    this.metadataCache = metadataCache;
    this.metadataKeyFilter = metadataKeyFilter;
  }

  @Override
  public ValueResolverResult resolve(ParameterizedModel parameterizedModel, ParameterModel parameterModel, String parameterName) {
    // A component is treated as partial only when its model is enrichable and carries the type
    // resolvers property with the partial flag set; otherwise the cache is asked for the full key
    // set.
    boolean partial = parameterizedModel instanceof EnrichableModel
        && ((EnrichableModel) parameterizedModel).getModelProperty(TypeResolversInformationModelProperty.class)
            .map(TypeResolversInformationModelProperty::isPartialTypeKeyResolver).orElse(false);
    // Deferred so the cache decides whether the remote call runs; the same ignoreCache flag goes
    // both to the remote service and to the cache.
    Callable<MetadataResult<MetadataKeysContainer>> keys = () -> getSessionFunction()
        .apply((service, id) -> service.getComponentMetadataKeys(id, declaration, isIgnoreCache()));
    // The partial fetch also gets the parameterized model, so the cache can fetch a level at a
    // time instead of the whole key tree.
    MetadataResult<MetadataKeysContainer> result = partial
        ? metadataCache.getMetadataKeysPartialFetch(parameterizedModel, declaration, keys, isIgnoreCache())
        : metadataCache.getMetadataKeys(declaration, keys, isIgnoreCache());
    // Only the first failure is reported; a null failure code becomes UNKNOWN, and a failed result
    // with no failures at all gets a generic message.
    if (!result.isSuccess()) {
      return result.getFailures().stream().findFirst()
          .map(f -> failure(f.getMessage(), f.getReason(), f.getFailureCode() == null ? UNKNOWN : f.getFailureCode().getName()))
          .orElseGet(() -> failure("Unknown error while resolving metadata keys", null, UNKNOWN));
    }
    // Keys of every category are merged into one set, in the order the categories and their keys
    // are iterated; a key equal to one already added is kept once.
    Set<MetadataKey> allKeys = result.get().getKeysByCategory().values().stream().flatMap(Set::stream)
        .collect(toCollection(LinkedHashSet::new));
    try {
      // The filter picks the keys of the part named parameterName that sit under the upper-part
      // values in the declaration, and fromKeys copies them with their children.
      return ValueResolverResult.success(fromKeys(metadataKeyFilter.filter(parameterName, declaration, allKeys)));
    } catch (UnknownLevelValueException e) {
      // Example: for part 1, or a part the key resolver does not provide, an unknown upper value
      // gives an empty success. For a provided part of order 2 it gives an INVALID_LEVEL_VALUE
      // failure, with the exception message as both message and reason.
      if (!metadataKeyPartModelProperty.isProvidedByKeyResolver() || metadataKeyPartModelProperty.getOrder() == 1) {
        return ValueResolverResult.success(Collections.emptySet());
      }
      return failure(e.getMessage(), e.getMessage(), INVALID_LEVEL_VALUE);
    } catch (RuntimeException e) {
      return levelFailure(e);
    }
  }
}
