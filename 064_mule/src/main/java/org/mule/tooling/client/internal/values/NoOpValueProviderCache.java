/*
 * Resolves values without caching: each request runs the supplied callable directly, and disposal
 * does nothing.
 */
package org.mule.tooling.client.internal.values;

import java.util.List;
import java.util.concurrent.Callable;

import org.mule.runtime.api.value.ResolvingFailure;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.internal.utils.FunctionalUtils;

public class NoOpValueProviderCache implements ValueProviderCache {

  @Override
  public ValueResult getValues(ComponentAst componentAst, String parameterName, Callable<ValueResult> valueResultCallable) {
    // The handler turns a thrown exception into a ValueResult carrying a ResolvingFailure built
    // from it.
    return FunctionalUtils.executeHandling(valueResultCallable,
                                           e -> ValueResult.resultFrom(ResolvingFailure.Builder.newFailure(e).build()));
  }

  /**
   * Nothing is stored, so there is nothing to remove.
   */
  @Override
  public void dispose(ComponentAst componentAst, List<String> parameterNames) {

  }
}
