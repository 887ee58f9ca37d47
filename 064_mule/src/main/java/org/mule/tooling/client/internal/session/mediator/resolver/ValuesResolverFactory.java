/*
 * Builds the values resolvers a session uses, each bound to one declaration and one ignoreCache
 * flag. It shares the same remote session executor, tooling agent, caches and filters among all of
 * them. Each resolver gets a session function that runs its call inside
 * withRemoteDeclarationSession, passing the agent and the session id. The function's second
 * handler turns the exception from a session that could not be opened into a failed result of the
 * call's own type. That way resolvers only see results, never session errors.
 */
package org.mule.tooling.client.internal.session.mediator.resolver;

import org.mule.runtime.api.meta.model.parameter.FieldValueProviderModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.value.ResolvingFailure;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.internal.session.RemoteSessionExecutor;
import org.mule.tooling.client.internal.session.cache.DeclarationMetadataCache;
import org.mule.tooling.client.internal.session.cache.DeclarationValueProviderCache;
import org.mule.tooling.client.internal.session.filter.FieldValueFilter;
import org.mule.tooling.client.internal.session.filter.MetadataKeyFilter;
import org.mule.tooling.client.internal.session.filter.ValueFilter;

/**
 * Makes the values resolver of a call of the session, on its remote session, caches and filters. A remote session
 * that could not be made gives a failed result.
 */
public class ValuesResolverFactory {

  /**
   * Runs the calls on the remote declaration session; the id it hands over is passed on to the
   * agent.
   */
  private final RemoteSessionExecutor remoteSessionExecutor;
  private final RuntimeToolingService runtimeToolingService;
  /**
   * One value provider cache serves both value provider and field value provider resolvers; the
   * metadata cache serves only key resolvers.
   */
  private final DeclarationValueProviderCache valueProviderCache;
  private final DeclarationMetadataCache metadataCache;
  private final ValueFilter valueFilter;
  private final MetadataKeyFilter metadataKeyFilter;
  private final FieldValueFilter fieldValueFilter;

  public ValuesResolverFactory(RemoteSessionExecutor remoteSessionExecutor, RuntimeToolingService runtimeToolingService,
                               DeclarationValueProviderCache valueProviderCache, DeclarationMetadataCache metadataCache,
                               ValueFilter valueFilter, MetadataKeyFilter metadataKeyFilter, FieldValueFilter fieldValueFilter) {
    this.remoteSessionExecutor = remoteSessionExecutor;
    this.runtimeToolingService = runtimeToolingService;
    this.valueProviderCache = valueProviderCache;
    this.metadataCache = metadataCache;
    this.valueFilter = valueFilter;
    this.metadataKeyFilter = metadataKeyFilter;
    this.fieldValueFilter = fieldValueFilter;
  }

  /**
   * Each call builds a new resolver with a new session function; nothing in the resolver outlives
   * the call that uses it.
   */
  public ValuesResolver createValueProviderResolver(ParameterizedElementDeclaration declaration,
                                                    ValueProviderModel valueProviderModel, boolean ignoreCache) {
    return new ValueProviderResolver(valuesSession(), ignoreCache, declaration, valueProviderModel, valueProviderCache,
                                     valueFilter);
  }

  /**
   * Same session function and cache as createValueProviderResolver, but the field value filter and
   * the field provider model are used in place of the value filter and the provider model.
   */
  public ValuesResolver createFieldValueProviderResolver(ParameterizedElementDeclaration declaration,
                                                         FieldValueProviderModel fieldValueProviderModel, boolean ignoreCache) {
    return new FieldValueProviderResolver(valuesSession(), ignoreCache, declaration, fieldValueProviderModel,
                                          valueProviderCache, fieldValueFilter);
  }

  public ValuesResolver createMetadataKeyResolver(ComponentElementDeclaration declaration,
                                                  MetadataKeyPartModelProperty metadataKeyPartModelProperty,
                                                  boolean ignoreCache) {
    // Built inline because its result type differs from the values session: the exception becomes
    // a metadata failure marked as a keys failure, which MetadataKeyResolver reads from the
    // result's failure list.
    SessionFunction<MetadataResult<MetadataKeysContainer>> keysSession =
        call -> remoteSessionExecutor.withRemoteDeclarationSession(id -> call.apply(runtimeToolingService, id),
                                                                   e -> MetadataResult.failure(MetadataFailure.Builder
                                                                       .newFailure(e).onKeys()));
    return new MetadataKeyResolver(keysSession, ignoreCache, declaration, metadataKeyPartModelProperty, metadataCache,
                                   metadataKeyFilter);
  }

  /**
   * The exception becomes a ResolvingFailure inside a ValueResult, so value resolvers see a result
   * whose success flag is false and whose failure carries the message.
   */
  private SessionFunction<ValueResult> valuesSession() {
    return call -> remoteSessionExecutor.withRemoteDeclarationSession(id -> call.apply(runtimeToolingService, id),
                                                                      e -> ValueResult.resultFrom(ResolvingFailure.Builder
                                                                          .newFailure(e).build()));
  }
}
