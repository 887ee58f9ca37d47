/*
 * Holds one matched record as a loose map, together with its match confidence, extra name/value
 * details and per-field differences, as a mutable serializable bean.
 */
package org.mule.extension.salesforce.api.utility;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One record that matched a duplicate rule, with its confidence and field differences.
 */
public class MatchRecord implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * A primitive double, so it reads 0.0 when never set. Its range is not checked here.
   */
  private double matchConfidence;
  /**
   * Values are typed Object, so serializing this bean fails with NotSerializableException if any
   * value is not serializable.
   */
  private Map<String, Object> record;
  private List<AdditionalInformationMap> additionalInformation;
  private List<FieldDiff> fieldDiffs;

  public double getMatchConfidence() {
    return matchConfidence;
  }

  public void setMatchConfidence(double matchConfidence) {
    this.matchConfidence = matchConfidence;
  }

  public Map<String, Object> getRecord() {
    return record;
  }

  public void setRecord(Map<String, Object> record) {
    this.record = record;
  }

  public List<AdditionalInformationMap> getAdditionalInformation() {
    return additionalInformation;
  }

  public void setAdditionalInformation(List<AdditionalInformationMap> additionalInformation) {
    this.additionalInformation = additionalInformation;
  }

  public List<FieldDiff> getFieldDiffs() {
    return fieldDiffs;
  }

  public void setFieldDiffs(List<FieldDiff> fieldDiffs) {
    this.fieldDiffs = fieldDiffs;
  }
}
