/*
 * Defines the connector's error types, each tied to a parent Mule error so that a handler catching
 * the parent also catches it; for example TIMEOUT and NOT_FOUND fall under CONNECTIVITY, and
 * INSUFFICIENT_PERMISSIONS falls under SECURITY.
 */
package org.mule.extension.salesforce.internal.error;

import java.util.Optional;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;
import org.mule.runtime.extension.api.error.MuleErrors;

public enum SalesforceErrorType implements ErrorTypeDefinition<SalesforceErrorType> {
  CONNECTIVITY(MuleErrors.CONNECTIVITY),
  INVALID_INPUT(MuleErrors.ANY),
  INVALID_RESPONSE(MuleErrors.TRANSFORMATION),
  FAULTY_RESPONSE(MuleErrors.ANY),
  NOT_FOUND(MuleErrors.CONNECTIVITY),
  TIMEOUT(MuleErrors.CONNECTIVITY),
  SOURCE(MuleErrors.SOURCE),
  LIMIT_EXCEEDED(MuleErrors.ANY),
  MUTUAL_AUTHENTICATION_FAILED(MuleErrors.CONNECTIVITY),
  UNAVAILABLE(MuleErrors.CRITICAL),
  INSUFFICIENT_PERMISSIONS(MuleErrors.SECURITY),
  OPERATION_NOT_SUPPORTED(MuleErrors.SECURITY),
  COMMUNICATION(MuleErrors.CLIENT_SECURITY);

  private ErrorTypeDefinition<? extends Enum<?>> parent;

  @Override
  public Optional<ErrorTypeDefinition<? extends Enum<?>>> getParent() {
    // Every constant passes a non-null parent, so the Optional is always present.
    return Optional.of(parent);
  }

  SalesforceErrorType(ErrorTypeDefinition<? extends Enum<?>> parent) {
    this.parent = parent;
  }
}
