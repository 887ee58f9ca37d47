package org.mule.tooling.client.internal.session.validation;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.parameter.ActingParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;

/**
 * Checks that the component declares every required acting parameter of a provider (value or sample data provider),
 * unless the parameter has a default value.
 */
public abstract class AbstractActingParametersValidator implements Validators.ComponentValidator {

  private static final String MISSING_REQUIRED_PARAMETERS = "MISSING_REQUIRED_PARAMETERS";

  @Override
  public void validate(ComponentValidationContext<?> context) throws SessionCallValidationException {
    Set<String> declared = context.getComponentDeclaration().getParameterGroups().stream()
        .flatMap(group -> group.getParameters().stream())
        .filter(p -> p.getValue() != null)
        .map(p -> p.getName())
        .collect(toSet());
    List<ParameterModel> parameters = context.getParameterizedModel().getAllParameterModels();
    List<String> missing = doGetActingParameters(context).stream()
        .filter(ActingParameterModel::isRequired)
        .map(ActingParameterModel::getName)
        .filter(name -> !declared.contains(name) && !hasDefaultValue(parameters, name))
        .collect(toList());
    if (!missing.isEmpty()) {
      throw new SessionCallValidationException(String.format("%s, missing required parameters: %s",
                                                             getErrorMessagePrefix(context), missing),
                                               "Missing required parameters", MISSING_REQUIRED_PARAMETERS);
    }
  }

  private boolean hasDefaultValue(List<ParameterModel> parameters, String name) {
    Optional<ParameterModel> parameter = parameters.stream().filter(p -> p.getName().equals(name)).findFirst();
    return parameter.isPresent() && parameter.get().getDefaultValue() != null;
  }

  protected abstract String getErrorMessagePrefix(ComponentValidationContext<?> context);

  protected abstract List<ActingParameterModel> doGetActingParameters(ComponentValidationContext<?> context);
}
