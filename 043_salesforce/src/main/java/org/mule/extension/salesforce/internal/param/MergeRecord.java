/*
 * Groups the inputs of a Salesforce merge: the primary record as a field map, the IDs of the
 * records to fold into it, and an optional map of extra field values. The framework fills the
 * three parameters, and the getters expose them to the merge code. toString prints all three for
 * logs, while equals and hashCode compare them with the null-tolerant Objects helpers, so two
 * instances with equal contents behave as the same key.
 */
package org.mule.extension.salesforce.internal.param;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.mule.extension.salesforce.api.utility.ExcludeFromGeneratedCoverage;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class MergeRecord {

  /**
   * Required, since it carries no Optional annotation; the framework maps the configured value
   * straight into this field.
   */
  @Summary("Primary record containing at least the ID and type of the object that other records will be merged into.")
  @DisplayName("Primary record")
  @Parameter
  private Map<String, Object> masterRecord;

  @Summary("The other record or records to be merged into the primary record.\n")
  @DisplayName("Records to merge. Can contain maximum 2 ids")
  @Parameter
  private List<String> recordToMergeIds;

  /**
   * With NullSafe the framework substitutes an empty map when the parameter is omitted, so code
   * reading getAdditionalInformationMap can iterate it without a null check.
   */
  @Summary("A field-value map to be used when merging a portal user ID.")
  @Parameter
  @Optional
  @NullSafe
  private Map<String, String> additionalInformationMap;

  public Map<String, Object> getMasterRecord() {
    return masterRecord;
  }

  public List<String> getRecordToMergeIds() {
    return recordToMergeIds;
  }

  public Map<String, String> getAdditionalInformationMap() {
    return additionalInformationMap;
  }

  @ExcludeFromGeneratedCoverage
  public void setMasterRecord(Map<String, Object> masterRecord) {
    this.masterRecord = masterRecord;
  }

  @ExcludeFromGeneratedCoverage
  public void setRecordToMergeIds(List<String> recordToMergeIds) {
    this.recordToMergeIds = recordToMergeIds;
  }

  @ExcludeFromGeneratedCoverage
  public void setAdditionalInformationMap(Map<String, String> additionalInformationMap) {
    this.additionalInformationMap = additionalInformationMap;
  }

  /**
   * The ID list is printed under the label victimIds, so anyone searching logs should look for
   * that label rather than recordToMergeIds.
   */
  @Override
  public String toString() {
    return "MergeRecord{" +
        "masterRecord=" + masterRecord +
        ", victimIds=" + recordToMergeIds +
        ", additionalInformationMap=" + additionalInformationMap +
        '}';
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Exact class comparison keeps equals symmetric when a subclass instance is compared with a
    // base instance.
    if (obj == null || obj.getClass() != this.getClass()) {
      return false;
    }
    MergeRecord that = (MergeRecord) obj;
    return Objects.equals(this.masterRecord, that.masterRecord) &&
        Objects.equals(this.recordToMergeIds, that.recordToMergeIds) &&
        Objects.equals(this.additionalInformationMap, that.additionalInformationMap);
  }

  @Override
  public int hashCode() {
    return Objects.hash(masterRecord, recordToMergeIds, additionalInformationMap);
  }
}
