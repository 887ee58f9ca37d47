/*
 * Resolves a field's values for one parameter. It asks the value cache under the declaration, the
 * parameter and the target selector, giving it a resolver that calls the remote session's
 * getFieldValues. The values returned are then filtered with FieldValueFilter and converted for
 * the tooling result. A failed fetch, an unknown level value and any other filter error each map
 * to a different result.
 */
package org.mule.tooling.client.internal.session.mediator.resolver;

import java.util.Collections;
import java.util.Set;

import org.mule.runtime.api.meta.model.parameter.FieldValueProviderModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.value.ResolvingFailure;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.session.cache.DeclarationValueProviderCache;
import org.mule.tooling.client.internal.session.filter.FieldValueFilter;
import org.mule.tooling.client.internal.session.filter.exception.UnknownLevelValueException;

/**
 * Values of a field (at the provider's target selector) of a parameter: resolved on the remote session (through the
 * cache), then narrowed by the values the parameter's upper fields have. A value the provider does not know is no
 * failure for an open provider, nor for the first level.
 */
public class FieldValueProviderResolver extends SkeletalValueResolver<ValueResult> {

  private final ParameterizedElementDeclaration declaration;
  private final FieldValueProviderModel fieldValueProviderModel;
  private final DeclarationValueProviderCache valueProviderCache;
  private final FieldValueFilter fieldValueFilter;

  public FieldValueProviderResolver(SessionFunction<ValueResult> sessionFunction, boolean ignoreCache,
                                    ParameterizedElementDeclaration declaration, FieldValueProviderModel fieldValueProviderModel,
                                    DeclarationValueProviderCache valueProviderCache, FieldValueFilter fieldValueFilter) {
    super(sessionFunction, ignoreCache);
    this.declaration = declaration;
    this.fieldValueProviderModel = fieldValueProviderModel;
    this.valueProviderCache = valueProviderCache;
    this.fieldValueFilter = fieldValueFilter;
  }

  @Override
  public ValueResolverResult resolve(ParameterizedModel parameterizedModel, ParameterModel parameterModel, String parameterName) {
    String targetSelector = fieldValueProviderModel.getTargetSelector();
    // The lambda is the resolver the cache may call for a fresh result; isIgnoreCache is passed as
    // the cache's forceResolution flag.
    ValueResult valueResult = valueProviderCache.getValues(declaration, parameterName, targetSelector,
                                                           () -> getSessionFunction()
                                                               .apply((service, id) -> service.getFieldValues(id, declaration,
                                                                                                              parameterName,
                                                                                                              targetSelector)),
                                                           isIgnoreCache());
    if (!valueResult.isSuccess()) {
      // When the failure gives no description a fixed message is used, and the message serves as
      // both message and reason.
      String message = valueResult.getFailure().map(ResolvingFailure::getMessage).orElse("Unknown error while resolving values");
      return failure(message, message, UNKNOWN);
    }
    try {
      // The values set is cast raw so it can be passed as the filter's parameter type.
      Set<Value> values = fieldValueFilter.filter(fieldValueProviderModel, parameterModel, declaration,
                                                  (Set) valueResult.getValues());
      return ValueResolverResult.success(fromValues(values, targetSelector));
    } catch (UnknownLevelValueException e) {
      // Example: for an open provider, or one whose part order is 1, a declared value the provider
      // does not list gives an empty success; for a closed provider at part order 2 it gives an
      // INVALID_LEVEL_VALUE failure.
      if (fieldValueProviderModel.isOpen() || fieldValueProviderModel.getPartOrder() == 1) {
        return ValueResolverResult.success(Collections.emptySet());
      }
      return failure(e.getMessage(), e.getMessage(), INVALID_LEVEL_VALUE);
    } catch (RuntimeException e) {
      return levelFailure(e);
    }
  }
}
