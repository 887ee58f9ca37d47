// Stand-in for outside code: result of validating an expression.
package org.mule.runtime.api.el;

import java.util.Optional;

public final class ValidationResult {

  private final boolean success;
  private final String errorMessage;

  private ValidationResult(boolean success, String errorMessage) {
    this.success = success;
    this.errorMessage = errorMessage;
  }

  public static ValidationResult success() {
    return new ValidationResult(true, null);
  }

  public static ValidationResult failure(String errorMessage) {
    return new ValidationResult(false, errorMessage);
  }

  public boolean isSuccess() {
    return success;
  }

  public Optional<String> errorMessage() {
    return Optional.ofNullable(errorMessage);
  }
}
