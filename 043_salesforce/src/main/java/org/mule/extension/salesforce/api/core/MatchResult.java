/*
 * Mutable bean for one duplicate-rule match. It links the rule name, entity type and match engine
 * to the matched records and any errors.
 */
package org.mule.extension.salesforce.api.core;

import java.io.Serializable;
import java.util.List;

/**
 * One duplicate-rule match of a save result.
 */
public class MatchResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private String rule;
  /**
   * Stored on its own; nothing here keeps it equal to the length of matchRecords.
   */
  private int size;
  private boolean success;
  private String entityType;
  private String matchEngine;
  /**
   * Uses SimpleError, which has no duplicate-result field like Error's, so errors inside a match
   * can't carry further matches.
   */
  private List<SimpleError> errors;
  /**
   * Written with its full name because MatchRecord is in the utility package and no import brings
   * it in.
   */
  private List<org.mule.extension.salesforce.api.utility.MatchRecord> matchRecords;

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

  public List<SimpleError> getErrors() {
    return errors;
  }

  public void setErrors(List<SimpleError> errors) {
    this.errors = errors;
  }

  public List<org.mule.extension.salesforce.api.utility.MatchRecord> getMatchRecords() {
    return matchRecords;
  }

  public void setMatchRecords(List<org.mule.extension.salesforce.api.utility.MatchRecord> matchRecords) {
    this.matchRecords = matchRecords;
  }
}
