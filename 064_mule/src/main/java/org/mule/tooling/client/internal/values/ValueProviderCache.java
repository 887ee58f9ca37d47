/*
 * Contract for serving value-provider results per component parameter, computing them through a
 * supplied callable and releasing them for the given parameter names.
 */
package org.mule.tooling.client.internal.values;

import java.util.List;
import java.util.concurrent.Callable;

import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.ast.api.ComponentAst;

public interface ValueProviderCache {

  ValueResult getValues(ComponentAst component, String parameterName, Callable<ValueResult> resolverSupplier);

  void dispose(final ComponentAst component, final List<String> parameterNames);
}
