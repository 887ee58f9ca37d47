/*
 * Describes one duplicate-rule outcome: a save-allowed flag, the rule and its entity type, an
 * error message and a list of match results. It is a mutable bean filled through setters. Equality
 * and hashing cover all five fields, so the match lists must hold equal elements in the same
 * order.
 */
package org.mule.extension.salesforce.api.utility;

import java.util.List;
import java.util.Objects;

public class DuplicateResult {

  private boolean allowSave;

  private String duplicateRule;

  private String duplicateRuleEntityType;

  private String errorMessage;

  /**
   * This is null until set. Whether two lists compare equal depends on how MatchResult defines
   * equals.
   */
  private List<MatchResult> matchResults;

  public String getDuplicateRule() {
    return duplicateRule;
  }

  public void setDuplicateRule(String duplicateRule) {
    this.duplicateRule = duplicateRule;
  }

  public String getDuplicateRuleEntityType() {
    return duplicateRuleEntityType;
  }

  public void setDuplicateRuleEntityType(String duplicateRuleEntityType) {
    this.duplicateRuleEntityType = duplicateRuleEntityType;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public List<MatchResult> getMatchResults() {
    return matchResults;
  }

  public void setMatchResults(List<MatchResult> matchResults) {
    this.matchResults = matchResults;
  }

  public boolean isAllowSave() {
    return allowSave;
  }

  public void setAllowSave(boolean allowSave) {
    this.allowSave = allowSave;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    DuplicateResult that = (DuplicateResult) o;
    return allowSave == that.allowSave &&
        Objects.equals(duplicateRule, that.duplicateRule) &&
        Objects.equals(duplicateRuleEntityType, that.duplicateRuleEntityType) &&
        Objects.equals(errorMessage, that.errorMessage) &&
        Objects.equals(matchResults, that.matchResults);
  }

  @Override
  public int hashCode() {
    // The argument order fixes the hash value. A new field has to be added both here and in
    // equals, so that equal objects still hash alike.
    return Objects.hash(allowSave, duplicateRule, duplicateRuleEntityType, errorMessage, matchResults);
  }
}
