// Stand-in for outside code: org.mule.policies.model.validation.ValidationResult, with the members its callers use.
package org.mule.policies.model.validation;

/**
 * One problem found in a policy descriptor.
 */
public class ValidationResult {

  private final String message;

  public ValidationResult(String message) {
    this.message = message;
  }

  public String message() {
    return message;
  }
}
