/*
 * Holds the outcome of one duplicate rule: the entity type, engine and rule names, a count, a
 * success flag, the errors and the matched records, as a mutable serializable bean.
 */
package org.mule.extension.salesforce.api.utility;

import java.io.Serializable;
import java.util.List;

/**
 * One duplicate-rule match of a find-duplicates call.
 */
public class MatchResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private String entityType;
  private String matchEngine;
  private String rule;
  /**
   * Set on its own and not derived from matchRecords, so nothing here keeps it equal to
   * matchRecords.size(). For example, a null list with a size of 3 is possible.
   */
  private int size;
  private boolean success;
  /**
   * Fully qualified because the simple name Error would resolve to java.lang.Error. It is set
   * independently of the success flag.
   */
  private List<org.mule.extension.salesforce.api.core.Error> errors;
  private List<MatchRecord> matchRecords;

  public String getEntityType() {
    return entityType;
  }

  public void setEntityType(String entityType) {
    this.entityType = entityType;
  }

  public String getMatchEngine() {
    return matchEngine;
  }

  public void setMatchEngine(String matchEngine) {
    this.matchEngine = matchEngine;
  }

  public String getRule() {
    return rule;
  }

  public void setRule(String rule) {
    this.rule = rule;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public List<org.mule.extension.salesforce.api.core.Error> getErrors() {
    return errors;
  }

  public void setErrors(List<org.mule.extension.salesforce.api.core.Error> errors) {
    this.errors = errors;
  }

  public List<MatchRecord> getMatchRecords() {
    return matchRecords;
  }

  public void setMatchRecords(List<MatchRecord> matchRecords) {
    this.matchRecords = matchRecords;
  }
}
