/*
 * For a request for one parameter's values, supplies the acting parameters of that parameter's
 * value provider and an error prefix naming the parameter, as the two hooks the acting-parameters
 * validator it extends asks for.
 */
package org.mule.tooling.client.internal.session.validation;

import static java.util.Collections.emptyList;

import java.util.List;

import org.mule.runtime.api.meta.model.parameter.ActingParameterModel;

/** Checks the acting parameters of the value provider of the parameter whose values are asked for. */
public class ValueProviderActingParametersValidator extends AbstractActingParametersValidator {

  /**
   * Name of the parameter whose values are requested; it is compared exactly with the names of the
   * model's parameters.
   */
  private final String providedParameter;

  public ValueProviderActingParametersValidator(String providedParameter) {
    this.providedParameter = providedParameter;
  }

  @Override
  protected String getErrorMessagePrefix(ComponentValidationContext<?> context) {
    return "Unable to resolve values for parameter: " + providedParameter;
  }

  @Override
  protected List<ActingParameterModel> doGetActingParameters(ComponentValidationContext<?> context) {
    // The first parameter with that exact name is taken, then its value provider; an unknown
    // parameter or one with no provider gives an empty list instead of an error.
    return context.getParameterizedModel().getAllParameterModels().stream()
        .filter(p -> p.getName().equals(providedParameter))
        .findFirst()
        .flatMap(p -> p.getValueProviderModel())
        .map(vp -> vp.getParameters())
        .orElse(emptyList());
  }
}
