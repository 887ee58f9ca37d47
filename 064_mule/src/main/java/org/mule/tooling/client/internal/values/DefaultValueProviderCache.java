package org.mule.tooling.client.internal.values;

import static java.lang.String.format;
import static java.util.stream.Collectors.toList;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.value.ResolvingFailure;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.metadata.ToolingCacheIdGenerator;

/**
 * Keeps the values a component's provider gave in the storage the client was handed, under the id the generator
 * makes of the component and the provider's parameter: the resolver runs only when the storage holds none. A resolver
 * that fails gives a failed result, which is not kept.
 */
public class DefaultValueProviderCache implements ValueProviderCache {

  private final Map<String, ValueResult> storage;
  private final ToolingCacheIdGenerator<ComponentAst> cacheIdGenerator;

  public DefaultValueProviderCache(Map<String, ValueResult> storage, ToolingCacheIdGenerator<ComponentAst> cacheIdGenerator) {
    this.storage = storage;
    this.cacheIdGenerator = cacheIdGenerator;
  }

  @Override
  public ValueResult getValues(ComponentAst component, String parameterName, Callable<ValueResult> resolverSupplier) {
    String id = cacheIdGenerator.getIdForResolvedValues(component, parameterName)
        .orElseThrow(() -> new IllegalArgumentException(format("Couldn't make a cache id for the values of parameter '%s' of the component at %s",
                                                               parameterName, component.getLocation())));
    ValueResult cached = storage.get(id);
    if (cached != null) {
      return cached;
    }
    ValueResult result;
    try {
      result = resolverSupplier.call();
    } catch (ToolingException e) {
      throw e;
    } catch (Exception e) {
      return ValueResult.resultFrom(ResolvingFailure.Builder.newFailure(e).build());
    }
    storage.put(id, result);
    return result;
  }

  /**
   * With no parameter named, drops the values of every parameter of the component that has a value provider.
   */
  @Override
  public void dispose(ComponentAst component, List<String> parameterNames) {
    List<String> names = parameterNames.isEmpty() ? component.getModel(ParameterizedModel.class)
        .map(model -> model.getAllParameterModels().stream()
            .filter(parameter -> parameter.getValueProviderModel().isPresent())
            .map(parameter -> parameter.getValueProviderModel().get().getProviderName())
            .collect(toList()))
        .orElse(Collections.emptyList()) : parameterNames;
    names.forEach(name -> cacheIdGenerator.getIdForResolvedValues(component, name).ifPresent(storage::remove));
  }
}
