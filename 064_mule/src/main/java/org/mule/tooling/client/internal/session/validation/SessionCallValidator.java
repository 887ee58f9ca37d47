/*
 * Checks that a session call points at a config or component the session knows about, then runs
 * the extra checks the caller supplies. validateConfig looks up the config declaration by its
 * ref-name, then resolves its extension model and its config model. validateComponent resolves the
 * extension model and the component model, and for a component declaration it also checks the
 * config it references. Both methods build a validation context and pass it to each extra
 * validator in argument order. Every failure is a SessionCallValidationException whose last
 * argument is a FailureCode name or one of the constants below.
 */
package org.mule.tooling.client.internal.session.validation;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.module.tooling.internal.utils.ArtifactHelperUtils;
import org.mule.runtime.module.tooling.internal.utils.ArtifactHelperUtils.ConfigAwareModel;
import org.mule.tooling.client.internal.session.ConfigurationDeclarationProvider;
import org.mule.tooling.client.internal.session.ExtensionModelProvider;
import org.mule.tooling.client.internal.session.validation.Validators.ComponentValidator;
import org.mule.tooling.client.internal.session.validation.Validators.ConfigValidator;

public class SessionCallValidator {

    /**
     * Code strings passed as the exception's last argument: INVALID_TARGET_EXTENSION comes from
     * getExtensionModelOrFail and INVALID_ELEMENT from configAwareModelOrFail.
     */
    public static final String INVALID_TARGET_EXTENSION = "INVALID_TARGET_EXTENSION";
    public static final String INVALID_ELEMENT = "INVALID_ELEMENT";
    public static final String INVALID_PARAMETER = "INVALID_PARAMETER";
    private final ExtensionModelProvider extensionModelProvider;

    private final ConfigurationDeclarationProvider configurationDeclarationProvider;

    public SessionCallValidator(ExtensionModelProvider extensionModelProvider,
                                ConfigurationDeclarationProvider configurationDeclarationProvider) {
        this.extensionModelProvider = extensionModelProvider;
        this.configurationDeclarationProvider = configurationDeclarationProvider;
    }

    /**
     * The checks run in a fixed order: ref-name lookup, then extension, then model, then extra
     * validators, so an unknown ref fails with COMPONENT_NOT_FOUND before any model lookup. With
     * no extra validators, the method only proves those three things exist.
     */
    public void validateConfig(String configRef, ConfigValidator... extraValidators) throws SessionCallValidationException {
        Optional<ConfigurationElementDeclaration> configurationElementDeclarationOptional = configurationDeclarationProvider.getConfigDeclaration(configRef);
        if (!configurationElementDeclarationOptional.isPresent()) {
            throw new SessionCallValidationException(String.format("Configuration with ref-name: '%s' does not exist in the session", configRef), "Config not found", FailureCode.COMPONENT_NOT_FOUND.getName());
        }

        ConfigurationElementDeclaration configurationElementDeclaration = configurationElementDeclarationOptional.get();

        // The extension is chosen by the name the declaration reports, not by anything in
        // configRef.
        ExtensionModel extensionModel = getExtensionModelOrFail(configurationElementDeclaration.getDeclaringExtension());
        // Only getModel() of the result goes into the context here.
        ConfigAwareModel<ConfigurationModel> configurationModel = configAwareModelOrFail(extensionModel, configurationElementDeclaration);

        ConfigValidationContext context = new ConfigValidationContext(extensionModel, configurationModel.getModel(), configurationElementDeclaration);
        // Validators run in the order given, and the first one that throws stops the rest.
        for (ConfigValidator customValidator : extraValidators) {
            customValidator.validate(context);
        }
    }

    /**
     * Unlike validateConfig, the component is not looked up in the session. Only its extension and
     * its model are resolved, and the config check below is conditional.
     */
    public void validateComponent(ParameterizedElementDeclaration parameterizedElementDeclaration,
                                  ComponentValidator... extraValidators) throws SessionCallValidationException {
        ExtensionModel extensionModel = getExtensionModelOrFail(parameterizedElementDeclaration.getDeclaringExtension());
        ConfigAwareModel<?> configAwareComponentModel = configAwareModelOrFail(extensionModel, parameterizedElementDeclaration);

        // Those values are expected to be nullable in the validation context.
        ConfigurationModel configurationModel = null;
        ConfigurationElementDeclaration configurationElementDeclaration = null;
        // Both conditions must hold. A declaration that is not a ComponentElementDeclaration
        // leaves both values null even when the model has a config.
        if (configAwareComponentModel.getConfigModel().isPresent() && parameterizedElementDeclaration instanceof ComponentElementDeclaration) {
            //If it is a ComponentElementDeclaration and a configuration is present, let's look it up in the session
            configurationModel = configAwareComponentModel.getConfigModel().get();
            String configRef = ((ComponentElementDeclaration) parameterizedElementDeclaration).getConfigRef();
            // StringUtils.isEmpty is true for null and "". In that case configurationModel stays
            // set but configurationElementDeclaration stays null.
            if (!StringUtils.isEmpty(configRef)) {
                Optional<ConfigurationElementDeclaration> configurationElementDeclarationOptional = configurationDeclarationProvider.getConfigDeclaration(configRef);
                // A ref that is missing from the session is not an error here, unlike in
                // validateConfig. The declaration just stays null in the context.
                if (configurationElementDeclarationOptional.isPresent()) {
                    configurationElementDeclaration = configurationElementDeclarationOptional.get();
                    // The referenced declaration's name must equal the model's config name. For
                    // example, a model config "config" against a declaration named "other" fails
                    // with INVALID_CONFIGURATION.
                    if (!configurationModel.getName().equals(configurationElementDeclaration.getName())) {
                        throw new SessionCallValidationException(String.format("Component with name: '%s' is referencing a config with name: '%s' and it should reference a config with name: '%s'",
                                parameterizedElementDeclaration.getName(),
                                configurationElementDeclaration.getName(),
                                configurationModel.getName()), "Referencing wrong config", FailureCode.INVALID_CONFIGURATION.getName());
                    }
                }
            }
        }

        ComponentValidationContext context = new ComponentValidationContext<>(extensionModel, configurationModel, configurationElementDeclaration, parameterizedElementDeclaration, configAwareComponentModel.getModel());

        for (ComponentValidator customValidator : extraValidators) {
            customValidator.validate(context);
        }
    }

    /**
     * The lambda builds the exception only when the extension is missing. Its message lists every
     * name the provider reports, to show what the session holds.
     */
    private ExtensionModel getExtensionModelOrFail(String name) throws SessionCallValidationException {
        return extensionModelProvider
                .get(name)
                .orElseThrow(() -> new SessionCallValidationException(
                        String.format("ElementDeclaration is declaring an extension: '%s' that is not part of the session: '%s'", name, extensionModelProvider.getAllNames()),
                        "ExtensionModel not found",
                        INVALID_TARGET_EXTENSION));
    }


    /**
     * T is inferred at each call site: ConfigurationModel in validateConfig and a wildcard in
     * validateComponent. The lookup matches on the declaration, and no match fails with
     * INVALID_ELEMENT, naming both the element and the extension.
     */
    private <T extends ParameterizedModel & EnrichableModel> ConfigAwareModel<T> configAwareModelOrFail(ExtensionModel extensionModel, ParameterizedElementDeclaration declaration) throws SessionCallValidationException {
        Optional<ConfigAwareModel<T>> caw = ArtifactHelperUtils.findConfigAwareModel(extensionModel, declaration);
        if (!caw.isPresent()) {
            throw new SessionCallValidationException(String.format("Model not found for name: '%s' and extension: '%s'", declaration.getName(), declaration.getDeclaringExtension()), "Model not found in extension model", INVALID_ELEMENT);
        }
        return caw.get();
    }
}
