/*
 * Validates the required acting parameters of a component's sample data provider.
 */
package org.mule.tooling.client.internal.session.validation;

import static java.util.Collections.emptyList;

import java.util.List;

import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.meta.model.parameter.ActingParameterModel;

/** Checks the acting parameters of the component's sample data provider. */
public class SampleDataActingParametersValidator extends AbstractActingParametersValidator {

  @Override
  protected String getErrorMessagePrefix(ComponentValidationContext<?> context) {
    // The error names the component's model.
    return "Unable to resolve SampleData on " + context.getParameterizedModel().getName();
  }

  @Override
  protected List<ActingParameterModel> doGetActingParameters(ComponentValidationContext<?> context) {
    // A model without output, or one without a sample data provider, has no acting parameters, so
    // validation passes.
    if (!(context.getEnrichableModel() instanceof HasOutputModel)) {
      return emptyList();
    }
    return ((HasOutputModel) context.getEnrichableModel()).getSampleDataProviderModel()
        .map(provider -> provider.getParameters())
        .orElse(emptyList());
  }
}
