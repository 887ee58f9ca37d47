/*
 * Validates a request for the values of one field of a parameter as soon as the object is built,
 * then later either resolves them or returns the stored validation failure. The constructor hands
 * SessionCallValidator three checks. FieldProviderValidator finds the parameter model and the
 * field value provider for the target selector. The other two, an acting-parameter check built on
 * that provider's parameters and a connection and configuration check driven by the provider's
 * needs, read the models FieldProviderValidator stores. resolve passes those same models to the
 * resolver the factory builds.
 */
package org.mule.tooling.client.internal.session.mediator;

import static org.mule.tooling.client.internal.session.validation.SessionCallValidator.INVALID_PARAMETER;

import org.mule.runtime.api.meta.model.parameter.FieldValueProviderModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.tooling.client.api.value.resolver.ValueResolverFailure;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.session.ConfigurationDeclarationProvider;
import org.mule.tooling.client.internal.session.mediator.resolver.ValuesResolverFactory;
import org.mule.tooling.client.internal.session.validation.AbstractActingParametersValidator;
import org.mule.tooling.client.internal.session.validation.ComponentValidationContext;
import org.mule.tooling.client.internal.session.validation.ConnectionAndConfigurationValidator;
import org.mule.tooling.client.internal.session.validation.ParameterExistsValidator;
import org.mule.tooling.client.internal.session.validation.SessionCallValidationException;
import org.mule.tooling.client.internal.session.validation.SessionCallValidator;

/**
 * Resolution of the values of a field of a parameter (at a target selector) for one call: validated when made (the
 * parameter exists and has a field value provider at that selector, its acting parameters are given, and the
 * configuration or connection it needs is referenced), then resolved. A failed validation gives a failed result.
 */
public class FieldValuesResolverModelMediator {

  private final ParameterizedElementDeclaration declaration;
  private final String parameterName;
  private final FieldProviderValidator providerValidator;
  /**
   * Set only when validation threw; null means validation passed and resolve goes on to use the
   * models found by providerValidator.
   */
  private ValueResolverResult validationFailure;

  public FieldValuesResolverModelMediator(ConfigurationDeclarationProvider configurationDeclarationProvider,
                                          ParameterizedElementDeclaration declaration,
                                          SessionCallValidator sessionCallValidator, String parameterName,
                                          String targetSelector) {
    this.declaration = declaration;
    this.parameterName = parameterName;
    // Built before validation so that the anonymous validator and the lambdas below can read the
    // provider model it finds.
    this.providerValidator = new FieldProviderValidator(parameterName, targetSelector);
    try {
      // The acting-parameter list and the connection and configuration suppliers are read only
      // when the validator asks for them. They therefore see whatever providerValidator.validate
      // has stored by then.
      sessionCallValidator.validateComponent(declaration, providerValidator::validate,
                                             new AbstractActingParametersValidator() {

                                               @Override
                                               protected String getErrorMessagePrefix(ComponentValidationContext<?> context) {
                                                 // Prefix for acting-parameter errors, naming both
                                                 // the parameter and the target selector so the
                                                 // message tells field requests apart from plain
                                                 // value requests.
                                                 return String.format("Unable to resolve values for parameter: %s and target: %s",
                                                                      parameterName, targetSelector);
                                               }

                                               @Override
                                               protected java.util.List<org.mule.runtime.api.meta.model.parameter.ActingParameterModel> doGetActingParameters(ComponentValidationContext<?> context) {
                                                 // While no provider has been found the list is
                                                 // empty, so no acting parameter is demanded and the
                                                 // missing provider is never dereferenced.
                                                 return providerValidator.fieldValueProviderModel == null
                                                     ? java.util.Collections.emptyList()
                                                     : providerValidator.fieldValueProviderModel.getParameters();
                                               }
                                             },
                                             new ConnectionAndConfigurationValidator(declaration, configurationDeclarationProvider,
                                                                                     () -> providerValidator.fieldValueProviderModel != null
                                                                                         && providerValidator.fieldValueProviderModel
                                                                                             .requiresConnection(),
                                                                                     () -> providerValidator.fieldValueProviderModel != null
                                                                                         && providerValidator.fieldValueProviderModel
                                                                                             .requiresConfiguration(),
                                                                                     () -> String
                                                                                         .format("Values for parameter: '%s' and target: '%s' on element: '%s' for extension: '%s'",
                                                                                                 parameterName, targetSelector,
                                                                                                 declaration.getName(),
                                                                                                 declaration
                                                                                                     .getDeclaringExtension())));
    } catch (SessionCallValidationException e) {
      // The exception becomes a failed result carrying its message, reason and failure code, so
      // construction itself does not throw for a failed validation.
      this.validationFailure = ValueResolverResult.failure(new ValueResolverFailure(e.getMessage(), e.getReason(),
                                                                                   e.getFailureCode()));
    }
  }

  public ValueResolverResult resolve(ValuesResolverFactory valuesResolverFactory, boolean ignoreCache) {
    // A failed validation is returned as is, on every call, and no resolver is built.
    if (validationFailure != null) {
      return validationFailure;
    }
    // Relies on the provider model and the parameterized and parameter models
    // FieldProviderValidator stored during validation; ignoreCache reaches the resolver through
    // the factory.
    return valuesResolverFactory
        .createFieldValueProviderResolver(declaration, providerValidator.fieldValueProviderModel, ignoreCache)
        .resolve(providerValidator.parameterizedModel, providerValidator.parameterModel, parameterName);
  }

  /** Finds the parameter and its field value provider at the target selector. */
  public static class FieldProviderValidator {

    private final String parameterName;
    private final String targetSelector;
    /**
     * Filled by validate and read by the mediator; they stay null until validate runs, and a
     * failing run may leave only the models found before the failure.
     */
    private ParameterizedModel parameterizedModel;
    private ParameterModel parameterModel;
    private FieldValueProviderModel fieldValueProviderModel;

    FieldProviderValidator(String parameterName, String targetSelector) {
      this.parameterName = parameterName;
      this.targetSelector = targetSelector;
    }

    public void validate(ComponentValidationContext<?> context) throws SessionCallValidationException {
      // The existence check runs first; if it throws, all three models stay unset.
      ParameterExistsValidator parameterExists = new ParameterExistsValidator(parameterName);
      parameterExists.validate(context);
      parameterizedModel = context.getParameterizedModel();
      parameterModel = parameterExists.getParameterModel();
      // Takes the first provider whose target selector equals the requested one. With none, it
      // fails with INVALID_PARAMETER after parameterizedModel and parameterModel have already been
      // stored.
      fieldValueProviderModel = parameterModel.getFieldValueProviderModels().stream()
          .filter(f -> targetSelector.equals(f.getTargetSelector()))
          .findFirst()
          .orElseThrow(() -> new SessionCallValidationException(String
              .format("Parameter: '%s' on element: '%s' has no field value provider for target: '%s'", parameterName,
                      context.getComponentDeclaration().getName(), targetSelector),
                                                                "FieldValueProviderModel not found", INVALID_PARAMETER));
    }
  }
}
