/*
 * Base check that a provider (value or sample data) can run with what the component declares. It
 * gathers the names of parameters that have a value: those declared with a non-null value, plus
 * optional model parameters with a default. It then checks each required acting parameter of the
 * provider, mapped to the parameter it is taken from, against those names. Subclasses supply the
 * provider's acting parameters and the start of the error message. Every missing name is reported
 * in one SessionCallValidationException.
 */
package org.mule.tooling.client.internal.session.validation;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toCollection;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mule.runtime.api.meta.model.parameter.ActingParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;

/**
 * Checks that the component declares every required acting parameter of a provider (value or sample data provider),
 * unless the parameter has a default value.
 */
public abstract class AbstractActingParametersValidator implements Validators.ComponentValidator {

  /**
   * Failure code of the exception thrown when names are missing.
   */
  private static final String MISSING_REQUIRED_PARAMETERS = "MISSING_REQUIRED_PARAMETERS";

  @Override
  public void validate(ComponentValidationContext<?> context) throws SessionCallValidationException {
    // Declared parameters are taken from every group; one given with a null value counts as not
    // given.
    Set<String> available = context.getComponentDeclaration().getParameterGroups().stream()
        .flatMap(group -> group.getParameters().stream())
        .filter(p -> p.getValue() != null)
        .map(p -> p.getName())
        .collect(toCollection(HashSet::new));
    // Only optional parameters with a default value are added; a required parameter counts only if
    // the declaration gives it.
    for (ParameterModel parameter : context.getParameterizedModel().getAllParameterModels()) {
      if (!parameter.isRequired() && parameter.getDefaultValue() != null) {
        available.add(parameter.getName());
      }
    }
    // Optional acting parameters are never checked, and a name already seen is not removed from
    // the list.
    List<String> missing = doGetActingParameters(context).stream()
        .filter(ActingParameterModel::isRequired)
        .map(AbstractActingParametersValidator::parameterName)
        .filter(name -> !available.contains(name))
        .collect(toList());
    // The missing names are printed in list form, for example "[host, port]", after the subclass's
    // prefix.
    if (!missing.isEmpty()) {
      throw new SessionCallValidationException(String.format("%s, the following required parameters are missing from the declaration: %s",
                                                             getErrorMessagePrefix(context), missing),
                                               "Missing required parameters", MISSING_REQUIRED_PARAMETERS);
    }
  }

  /** The parameter an acting parameter is taken from: the root of its extraction expression, else its name. */
  private static String parameterName(ActingParameterModel actingParameter) {
    // Without an extraction expression, the acting parameter's own name is the parameter looked
    // up.
    String expression = actingParameter.getExtractionExpression();
    if (expression == null) {
      return actingParameter.getName();
    }
    // Example: "#[ config.host ]" loses its wrapper to become " config.host ", then the text
    // before the first dot is trimmed, giving "config". An expression without a dot, such as
    // "user", is kept whole and trimmed.
    if (expression.startsWith("#[") && expression.endsWith("]")) {
      expression = expression.substring(2, expression.length() - 1);
    }
    int field = expression.indexOf('.');
    return (field < 0 ? expression : expression.substring(0, field)).trim();
  }

  /**
   * Start of the error message, naming the provider kind and the component.
   */
  protected abstract String getErrorMessagePrefix(ComponentValidationContext<?> context);

  /**
   * The provider's acting parameters; an empty list makes validation pass.
   */
  protected abstract List<ActingParameterModel> doGetActingParameters(ComponentValidationContext<?> context);
}
