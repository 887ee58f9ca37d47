package org.mule.tooling.client.internal.session.mediator.resolver;

import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;

/** Resolves the values a parameter of a declared component can take. */
public interface ValuesResolver {

  ValueResolverResult resolve(ParameterizedModel parameterizedModel, ParameterModel parameterModel, String parameterName);
}
