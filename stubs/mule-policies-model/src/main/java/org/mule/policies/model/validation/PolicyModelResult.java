// Stand-in for outside code: org.mule.policies.model.validation.PolicyModelResult, with the members its callers use.
package org.mule.policies.model.validation;

import java.util.List;

import org.mule.policies.model.Policy;

/**
 * The policy read from a descriptor and the problems found in it; the policy is there even when it has problems.
 */
public class PolicyModelResult {

  private final Policy policy;
  private final List<ValidationResult> validationResults;

  public PolicyModelResult(Policy policy, List<ValidationResult> validationResults) {
    this.policy = policy;
    this.validationResults = validationResults;
  }

  public Policy getPolicy() {
    return policy;
  }

  public List<ValidationResult> getValidationResults() {
    return validationResults;
  }

  public boolean hasErrors() {
    return !validationResults.isEmpty();
  }
}
