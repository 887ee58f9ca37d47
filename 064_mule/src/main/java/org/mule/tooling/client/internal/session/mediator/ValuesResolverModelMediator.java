/*
 * Validates a request for a parameter's values when built, then later resolves them with one of
 * two resolvers or returns the stored validation failure. A visitor first records whether the
 * declaration belongs to a component. ProviderValidator then finds the parameter, decides whether
 * its values come from its own value provider or from the component's metadata keys resolver, and
 * records whether a connection or configuration is needed. SessionCallValidator runs that check
 * alongside an acting-parameter check and a connection and configuration check that reads those
 * flags. resolve picks the resolver according to which model ProviderValidator set.
 */
package org.mule.tooling.client.internal.session.mediator;

import static org.mule.tooling.client.internal.session.validation.SessionCallValidator.INVALID_PARAMETER;

import java.util.Optional;

import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.util.Reference;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclarationVisitor;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;
import org.mule.runtime.extension.api.property.ResolverInformation;
import org.mule.runtime.extension.api.property.TypeResolversInformationModelProperty;
import org.mule.tooling.client.api.value.resolver.ValueResolverFailure;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.session.ConfigurationDeclarationProvider;
import org.mule.tooling.client.internal.session.mediator.resolver.ValuesResolverFactory;
import org.mule.tooling.client.internal.session.validation.ComponentValidationContext;
import org.mule.tooling.client.internal.session.validation.ConnectionAndConfigurationValidator;
import org.mule.tooling.client.internal.session.validation.ParameterExistsValidator;
import org.mule.tooling.client.internal.session.validation.SessionCallValidationException;
import org.mule.tooling.client.internal.session.validation.SessionCallValidator;
import org.mule.tooling.client.internal.session.validation.ValueProviderActingParametersValidator;

/**
 * Resolution of a parameter's values for one call: validated when made (the parameter exists and has a value provider
 * or is a metadata key part of a component, the provider's acting parameters are given, and the configuration or
 * connection it needs is referenced), then resolved with the resolver that fits. A failed validation gives a failed
 * result.
 */
public class ValuesResolverModelMediator {

  private final ParameterizedElementDeclaration declaration;
  private final String parameterName;
  /**
   * Set by the visitor below only when the declaration is a component's; otherwise it stays empty
   * and the metadata-key path can never be chosen.
   */
  private final Reference<ComponentElementDeclaration> componentDeclaration = new Reference<>();
  private final ProviderValidator providerValidator;
  /**
   * Null unless validation threw.
   */
  private ValueResolverResult validationFailure;

  public ValuesResolverModelMediator(ConfigurationDeclarationProvider configurationDeclarationProvider,
                                     ParameterizedElementDeclaration declaration, SessionCallValidator sessionCallValidator,
                                     String parameterName) {
    this.declaration = declaration;
    this.parameterName = parameterName;
    // Must run before ProviderValidator is built, because the component flag passed to it is read
    // from this reference.
    declaration.accept(new ComponentParameterizedElementDeclarationVisitor() {

      @Override
      public void visitComponentElementDeclaration(ComponentElementDeclaration componentElementDeclaration) {
        componentDeclaration.set(componentElementDeclaration);
      }
    });
    // onComponent is true only for component declarations, so other declarations can get values
    // only from a value provider.
    this.providerValidator = new ProviderValidator(parameterName, componentDeclaration.get() != null);
    try {
      // The connection and configuration check gets method references to the flags
      // ProviderValidator sets, so it sees the needs of whichever source validate chose; both
      // flags are false until validate runs.
      sessionCallValidator.validateComponent(declaration, providerValidator::validate,
                                             new ValueProviderActingParametersValidator(parameterName),
                                             new ConnectionAndConfigurationValidator(declaration, configurationDeclarationProvider,
                                                                                     providerValidator::requiresConnection,
                                                                                     providerValidator::requiresConfiguration,
                                                                                     () -> String
                                                                                         .format("Values for parameter: '%s' on element: '%s' for extension: '%s'",
                                                                                                 parameterName,
                                                                                                 declaration.getName(),
                                                                                                 declaration
                                                                                                     .getDeclaringExtension())));
    } catch (SessionCallValidationException e) {
      // Construction does not throw for a failed validation; the failure's message, reason and
      // code are kept for resolve.
      this.validationFailure = ValueResolverResult.failure(new ValueResolverFailure(e.getMessage(), e.getReason(),
                                                                                   e.getFailureCode()));
    }
  }

  public ValueResolverResult resolve(ValuesResolverFactory valuesResolverFactory, boolean ignoreCache) {
    if (validationFailure != null) {
      return validationFailure;
    }
    // A value provider wins over the metadata-keys path whenever the parameter has one, matching
    // the order of the checks in ProviderValidator.validate.
    if (providerValidator.valueProviderModel != null) {
      return valuesResolverFactory.createValueProviderResolver(declaration, providerValidator.valueProviderModel, ignoreCache)
          .resolve(providerValidator.parameterizedModel, providerValidator.parameterModel, parameterName);
    }
    // After a passed validation this path means the key-part branch was taken, which requires
    // onComponent, so componentDeclaration holds the component. The key part property tells the
    // resolver which part of the key is being asked for.
    return valuesResolverFactory
        .createMetadataKeyResolver(componentDeclaration.get(), providerValidator.metadataKeyPartModelProperty, ignoreCache)
        .resolve(providerValidator.parameterizedModel, providerValidator.parameterModel, parameterName);
  }

  /**
   * Finds the parameter and what gives its values: its value provider or, on a component, the component's metadata
   * key resolver (when the parameter is a key part); and what that needs.
   */
  public static class ProviderValidator {

    private final String parameterName;
    private final boolean onComponent;
    private ParameterizedModel parameterizedModel;
    private ParameterModel parameterModel;
    private ValueProviderModel valueProviderModel;
    private MetadataKeyPartModelProperty metadataKeyPartModelProperty;
    /**
     * Needs of the chosen value source, copied from the value provider or from the keys resolver
     * information; false when neither was found.
     */
    private boolean requiresConnection;
    private boolean requiresConfiguration;

    ProviderValidator(String parameterName, boolean onComponent) {
      this.parameterName = parameterName;
      this.onComponent = onComponent;
    }

    /**
     * Fills the models in order: the parameter model first, then either the value provider or the
     * key part together with its resolver's needs. Example: a parameter with no value provider but
     * a key part property, on an operation whose model has a keys resolver, takes the second
     * branch; the same parameter on a non-component declaration fails.
     */
    public void validate(ComponentValidationContext<?> context) throws SessionCallValidationException {
      ParameterExistsValidator parameterExists = new ParameterExistsValidator(parameterName);
      parameterExists.validate(context);
      parameterizedModel = context.getParameterizedModel();
      parameterModel = parameterExists.getParameterModel();
      Optional<ValueProviderModel> valueProvider = parameterModel.getValueProviderModel();
      if (valueProvider.isPresent()) {
        valueProviderModel = valueProvider.get();
        requiresConnection = valueProviderModel.requiresConnection();
        requiresConfiguration = valueProviderModel.requiresConfiguration();
        return;
      }
      Optional<MetadataKeyPartModelProperty> keyPart = parameterModel.getModelProperty(MetadataKeyPartModelProperty.class);
      // The keys resolver is read from the component's enrichable model, not from the parameter; a
      // missing property and a missing keys resolver both give empty.
      Optional<ResolverInformation> keysResolver = context.getEnrichableModel()
          .getModelProperty(TypeResolversInformationModelProperty.class)
          .flatMap(TypeResolversInformationModelProperty::getKeysResolver);
      // All three conditions are required: the declaration is a component's, the parameter is a
      // key part, and the component has a keys resolver.
      if (onComponent && keyPart.isPresent() && keysResolver.isPresent()) {
        metadataKeyPartModelProperty = keyPart.get();
        requiresConnection = keysResolver.get().isRequiresConnection();
        requiresConfiguration = keysResolver.get().isRequiresConfiguration();
        return;
      }
      // A parameter with neither a value provider nor a usable key part fails validation with
      // INVALID_PARAMETER.
      throw new SessionCallValidationException(String.format("Parameter: '%s' on element: '%s' has no values to resolve",
                                                             parameterName, context.getComponentDeclaration().getName()),
                                               "Parameter has no value provider", INVALID_PARAMETER);
    }

    /**
     * Package-private accessors that serve as suppliers for the connection and configuration
     * check.
     */
    boolean requiresConnection() {
      return requiresConnection;
    }

    boolean requiresConfiguration() {
      return requiresConfiguration;
    }
  }

  /** Visits a declaration and tells when it is one of a component (an operation, source or construct). */
  public abstract static class ComponentParameterizedElementDeclarationVisitor implements ParameterizedElementDeclarationVisitor {

    /**
     * Routes only component declarations to the abstract hook; this class adds no handling for
     * other declaration kinds.
     */
    @Override
    public void visit(ComponentElementDeclaration declaration) {
      visitComponentElementDeclaration(declaration);
    }

    public abstract void visitComponentElementDeclaration(ComponentElementDeclaration componentElementDeclaration);
  }
}
