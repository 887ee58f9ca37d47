package org.mule.tooling.client.internal.session.cache;

import java.util.concurrent.Callable;

import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ElementDeclaration;

/**
 * Cache of the values resolved for declared parameters: a lookup gives the stored result or, when there is none (or
 * {@code forceResolution}), the one {@code resolver} gives.
 */
public interface DeclarationValueProviderCache {

  ValueResult getValues(ElementDeclaration declaration, String parameterName, Callable<ValueResult> resolver,
                        boolean forceResolution);

  ValueResult getValues(ElementDeclaration declaration, String parameterName, String targetSelector,
                        Callable<ValueResult> resolver, boolean forceResolution);
}
