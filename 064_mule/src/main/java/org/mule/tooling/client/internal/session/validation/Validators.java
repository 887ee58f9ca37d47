/*
 * Holds the two callback types that SessionCallValidator runs after its own lookups; either may
 * reject the call by throwing SessionCallValidationException.
 */
package org.mule.tooling.client.internal.session.validation;

public class Validators {

    @FunctionalInterface
    public interface ConfigValidator {
        void validate(ConfigValidationContext context) throws SessionCallValidationException;
    }

    @FunctionalInterface
    public interface ComponentValidator {
        void validate(ComponentValidationContext<?> context) throws SessionCallValidationException;
    }
}
