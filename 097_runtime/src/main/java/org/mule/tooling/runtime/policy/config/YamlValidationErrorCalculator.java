/*
 * Adapts policy-model validation results into rows for the error list dialog. Each result becomes
 * an ERROR of kind "Yaml Validation" that carries the result's message and the project's name.
 */
package org.mule.tooling.runtime.policy.config;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

import org.mule.policies.model.validation.ValidationResult;
import org.mule.tooling.core.model.IMuleCustomPolicyProject;
import org.mule.tooling.ui.widgets.errors.ErrorDescription;
import org.mule.tooling.ui.widgets.errors.ErrorType;
import org.mule.tooling.ui.widgets.errors.IErrorListCalculator;

public class YamlValidationErrorCalculator implements IErrorListCalculator {

    private List<ValidationResult> errors;
    private IMuleCustomPolicyProject project;

    public YamlValidationErrorCalculator(List<ValidationResult> list, IMuleCustomPolicyProject project) {
        this.errors = list;
        this.project = project;
    }

    @Override
    public List<ErrorDescription> getIssues() {
        Function<ValidationResult, ErrorDescription> toError = new Function<ValidationResult, ErrorDescription>() {
            @Override
            public ErrorDescription apply(ValidationResult validationResult) {
                return new ErrorDescription(ErrorType.ERROR, "Yaml Validation", validationResult.message(), project.getName());
            }
        };
        // Guava's Lists.transform returns a lazy view, so apply runs again on every element access
        // and later changes to the errors list show through. The caller copies it into an
        // ArrayList, which converts each result once.
        final List<ErrorDescription> list = Lists.transform(errors, toError);
        return list;

    }
}
