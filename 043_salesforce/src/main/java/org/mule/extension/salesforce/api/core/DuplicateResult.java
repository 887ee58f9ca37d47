/*
 * Mutable bean describing a duplicate-rule outcome. It records whether saving is allowed, the rule
 * and its entity type, an error message and a list of MatchResult entries. Values are filled in
 * through setters. equals and hashCode compare all five values, and the list is compared element
 * by element through List.equals.
 */
package org.mule.extension.salesforce.api.core;

import java.util.List;
import java.util.Objects;

public class DuplicateResult {

  private boolean allowSave;
  private String duplicateRule;
  private String duplicateRuleEntityType;
  private String errorMessage;
  /**
   * The list is stored and returned as the same reference, so changes a caller makes through
   * getMatchResults show up here and also change the hash.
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
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DuplicateResult that = (DuplicateResult) o;
    // equals reads through the getters while hashCode reads the fields directly; both cover the
    // same five values, so equal results hash alike.
    return isAllowSave() == that.isAllowSave() &&
        Objects.equals(getDuplicateRule(), that.getDuplicateRule()) &&
        Objects.equals(getDuplicateRuleEntityType(), that.getDuplicateRuleEntityType()) &&
        Objects.equals(getErrorMessage(), that.getErrorMessage()) &&
        Objects.equals(getMatchResults(), that.getMatchResults());
  }

  @Override
  public int hashCode() {
    return Objects.hash(allowSave, duplicateRule, duplicateRuleEntityType, errorMessage, matchResults);
  }
}
