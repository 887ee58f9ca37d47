/*
 * Extends Result with two lists of record IDs from a merge: the merged records and the updated
 * related records. equals and hashCode first defer to Result and then add the two lists.
 */
package org.mule.extension.salesforce.api.core;

import java.util.List;
import java.util.Objects;

public class MergeResult extends Result {

  /**
   * A fixed serialVersionUID keeps serialized instances compatible across builds, as long as the
   * fields stay compatible.
   */
  private static final long serialVersionUID = 6568337698519299349L;
  private List<String> mergedRecordIds;
  private List<String> updatedRelatedIds;

  public List<String> getMergedRecordIds() {
    return mergedRecordIds;
  }

  public void setMergedRecordIds(List<String> mergedRecordIds) {
    this.mergedRecordIds = mergedRecordIds;
  }

  public List<String> getUpdatedRelatedIds() {
    return updatedRelatedIds;
  }

  public void setUpdatedRelatedIds(List<String> updatedRelatedIds) {
    this.updatedRelatedIds = updatedRelatedIds;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Result's own part of the comparison is checked before the lists. The getClass check above
    // guarantees that the cast below holds.
    if (!super.equals(o)) {
      return false;
    }
    MergeResult that = (MergeResult) o;
    return Objects.equals(mergedRecordIds, that.mergedRecordIds) &&
        Objects.equals(updatedRelatedIds, that.updatedRelatedIds);
  }

  @Override
  public int hashCode() {
    // super.hashCode is folded in as the first element, so the hash changes with Result's state
    // and with either list.
    return Objects.hash(super.hashCode(), mergedRecordIds, updatedRelatedIds);
  }
}
