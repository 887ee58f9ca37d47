/*
 * Wraps another DslSyntaxResolver and remembers each answer, so repeated lookups for the same
 * model or type reach the delegate only once. Configurations, connection providers, constructs,
 * operations and sources all share one map keyed by the model object, so a hit depends on that
 * object's equals and hashCode. Sub-types and metadata-type results have their own maps. dispose
 * is passed straight to the delegate.
 */
package org.mule.tooling.internal.extension.api.generation;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;

/**
 * Decorates a {@link DslSyntaxResolver} to cache the results. This is to avoid evaluating DSL for the same component model
 * multiple times.
 *
 */
public class CachingDslElementSytaxResolver implements DslSyntaxResolver {

  /**
   * The wrapped resolver, called only when a key is not yet cached.
   */
  private final DslSyntaxResolver delegate;
  private final Map<ObjectType, Set<ObjectType>> subTypes;
  /**
   * HashMap.computeIfAbsent stores nothing when the delegate returns null, so a null result is
   * asked for again on the next call.
   */
  private final Map<Object, DslElementSyntax> componentModelDsls = new HashMap<>();
  /**
   * Stores the Optional itself, so an empty result is cached and not resolved again.
   */
  private final Map<MetadataType, Optional<DslElementSyntax>> metadataTypeDsls = new HashMap<>();

  /**
   * Factory used in place of the private constructor; callers get back only the interface type.
   */
  public static DslSyntaxResolver createWith(DslSyntaxResolver delegate) {
    return new CachingDslElementSytaxResolver(delegate);
  }

  private CachingDslElementSytaxResolver(DslSyntaxResolver resolverDelegate) {
    subTypes = new HashMap<>();
    delegate = resolverDelegate;
  }

  @Override
  public void dispose() {
    delegate.dispose();
  }

  @Override
  public Set<ObjectType> getSubTypes(ObjectType baseType) {
    // The first call for a base type asks the delegate; later calls return that same Set instance.
    return subTypes.computeIfAbsent(baseType, delegate::getSubTypes);
  }

  @Override
  public DslElementSyntax resolve(ConfigurationModel model) {
    return componentModelDsls.computeIfAbsent(model, x -> delegate.resolve(model));
  }

  @Override
  public DslElementSyntax resolve(ConnectionProviderModel model) {
    return componentModelDsls.computeIfAbsent(model, x -> delegate.resolve(model));
  }

  @Override
  public DslElementSyntax resolve(ConstructModel model) {
    return componentModelDsls.computeIfAbsent(model, x -> delegate.resolve(model));
  }

  @Override
  public DslElementSyntax resolve(OperationModel model) {
    return componentModelDsls.computeIfAbsent(model, x -> delegate.resolve(model));
  }

  @Override
  public DslElementSyntax resolve(SourceModel model) {
    return componentModelDsls.computeIfAbsent(model, x -> delegate.resolve(model));
  }

  @Override
  public Optional<DslElementSyntax> resolve(MetadataType metadataType) {
    return metadataTypeDsls.computeIfAbsent(metadataType, x -> delegate.resolve(metadataType));
  }
}
