/*
 * Validates that the named parameter exists on the component's model and keeps that parameter's
 * model for later steps of the call.
 */
package org.mule.tooling.client.internal.session.validation;

import static org.mule.tooling.client.internal.session.validation.SessionCallValidator.INVALID_PARAMETER;

import org.mule.runtime.api.meta.model.parameter.ParameterModel;

/** Checks that the component called has the parameter named, and keeps its model for the call. */
public class ParameterExistsValidator implements Validators.ComponentValidator {

  private final String parameterName;
  /**
   * Set only by a successful validate, so getParameterModel must be called after it.
   */
  private ParameterModel parameterModel;

  public ParameterExistsValidator(String parameterName) {
    this.parameterName = parameterName;
  }

  @Override
  public void validate(ComponentValidationContext<?> context) throws SessionCallValidationException {
    // The first model parameter whose name matches exactly is kept; no match throws
    // INVALID_PARAMETER, naming the element and its extension.
    parameterModel = context.getParameterizedModel().getAllParameterModels().stream()
        .filter(p -> p.getName().equals(parameterName))
        .findFirst()
        .orElseThrow(() -> new SessionCallValidationException(String
            .format("Could not find parameter: '%s' on element: '%s' for extension: '%s'", parameterName,
                    context.getComponentDeclaration().getName(), context.getComponentDeclaration().getDeclaringExtension()),
                                                              "ParameterModel not found", INVALID_PARAMETER));
  }

  public ParameterModel getParameterModel() {
    // Called before a successful validate, this throws an unchecked exception instead of returning
    // null.
    if (parameterModel == null) {
      throw new RuntimeException("Model is not yet validated");
    }
    return parameterModel;
  }
}
