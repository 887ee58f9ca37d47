/*
 * Lists the values a parameter with a value provider can take for one declaration. Values come
 * from the value provider cache, whose fallback runs the provider on the remote declaration
 * session for the named parameter. They are then narrowed by the value filter to the level asked
 * for, using the upper-level values in the declaration. The result is converted to resolved values
 * tagged with the parameter name. All failures come back as failed results, using the codes and
 * helpers of SkeletalValueResolver.
 */
package org.mule.tooling.client.internal.session.mediator.resolver;

import java.util.Collections;
import java.util.Set;

import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.value.ResolvingFailure;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.session.cache.DeclarationValueProviderCache;
import org.mule.tooling.client.internal.session.filter.ValueFilter;
import org.mule.tooling.client.internal.session.filter.exception.UnknownLevelValueException;

/**
 * Values of a parameter with a value provider: resolved on the remote session (through the cache), then narrowed to
 * the level asked for by the values the declaration gives to the upper levels. A value the provider does not know is
 * no failure for an open provider, nor for the first level.
 */
public class ValueProviderResolver extends SkeletalValueResolver<ValueResult> {

  /**
   * The element sent to the remote provider and the source of the upper-level values the filter
   * reads.
   */
  private final ParameterizedElementDeclaration declaration;
  /**
   * Gives the filter the provider's levels; when an upper value is unknown, only its open flag and
   * part order are read.
   */
  private final ValueProviderModel valueProviderModel;
  private final DeclarationValueProviderCache valueProviderCache;
  private final ValueFilter valueFilter;

  public ValueProviderResolver(SessionFunction<ValueResult> sessionFunction, boolean ignoreCache,
                               ParameterizedElementDeclaration declaration, ValueProviderModel valueProviderModel,
                               DeclarationValueProviderCache valueProviderCache, ValueFilter valueFilter) {
    super(sessionFunction, ignoreCache);
    this.declaration = declaration;
    this.valueProviderModel = valueProviderModel;
    this.valueProviderCache = valueProviderCache;
    this.valueFilter = valueFilter;
  }

  @Override
  public ValueResolverResult resolve(ParameterizedModel parameterizedModel, ParameterModel parameterModel, String parameterName) {
    // The supplier runs only when the cache calls it; it asks the remote service for the values of
    // parameterName on this declaration, under the session id the session function supplies.
    ValueResult valueResult = valueProviderCache.getValues(declaration, parameterName,
                                                           () -> getSessionFunction()
                                                               .apply((service, id) -> service.getValues(id, declaration,
                                                                                                         parameterName)),
                                                           isIgnoreCache());
    // Only the failure's message is kept, used as both message and reason, and the code is always
    // UNKNOWN; an absent failure gets a generic text.
    if (!valueResult.isSuccess()) {
      String message = valueResult.getFailure().map(ResolvingFailure::getMessage).orElse("Unknown error while resolving values");
      return failure(message, message, UNKNOWN);
    }
    try {
      // The filter gets the provider model, the component model and the declaration, so it can
      // read the values already chosen for the upper levels.
      Set<Value> values = valueFilter.filter(valueProviderModel, parameterizedModel, declaration, (Set) valueResult.getValues());
      // parameterName becomes the part name of the top-level values only; fromValues leaves their
      // children without one.
      return ValueResolverResult.success(fromValues(values, parameterName));
    } catch (UnknownLevelValueException e) {
      // Example: an open provider, or part order 1, answers an unknown upper value with an empty
      // success. A closed provider at part order 2 answers it with an INVALID_LEVEL_VALUE failure.
      if (valueProviderModel.isOpen() || valueProviderModel.getPartOrder() == 1) {
        return ValueResolverResult.success(Collections.emptySet());
      }
      return failure(e.getMessage(), e.getMessage(), INVALID_LEVEL_VALUE);
    } catch (RuntimeException e) {
      // Missing or unreadable levels, and any other runtime exception from filtering, become
      // failures through levelFailure.
      return levelFailure(e);
    }
  }
}
