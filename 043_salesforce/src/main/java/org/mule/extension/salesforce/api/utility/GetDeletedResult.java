/*
 * Serializable holder for an array of deleted records and two LocalDateTime values, compared by
 * value. The array contents are checked element by element.
 */
package org.mule.extension.salesforce.api.utility;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Objects;

public class GetDeletedResult implements Serializable {

  private static final long serialVersionUID = 464809588847389488L;
  /**
   * The empty array lets a fresh result be iterated without a null check, though the setter may
   * still store null. Serializing a non-empty array requires DeletedRecord to be serializable.
   */
  private DeletedRecord[] deletedRecords = new DeletedRecord[0];
  private LocalDateTime earliestDateAvailable;
  private LocalDateTime latestDateCovered;

  public DeletedRecord[] getDeletedRecords() {
    return deletedRecords;
  }

  public void setDeletedRecords(DeletedRecord[] deletedRecords) {
    this.deletedRecords = deletedRecords;
  }

  public LocalDateTime getEarliestDateAvailable() {
    return earliestDateAvailable;
  }

  public void setEarliestDateAvailable(LocalDateTime earliestDateAvailable) {
    this.earliestDateAvailable = earliestDateAvailable;
  }

  public LocalDateTime getLatestDateCovered() {
    return latestDateCovered;
  }

  public void setLatestDateCovered(LocalDateTime latestDateCovered) {
    this.latestDateCovered = latestDateCovered;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    GetDeletedResult that = (GetDeletedResult) o;
    return Arrays.equals(deletedRecords, that.deletedRecords) &&
        Objects.equals(earliestDateAvailable, that.earliestDateAvailable) &&
        Objects.equals(latestDateCovered, that.latestDateCovered);
  }

  @Override
  public int hashCode() {
    int result = Objects.hash(earliestDateAvailable, latestDateCovered);
    // The array contents are hashed separately because Objects.hash would use the array's identity
    // hash. That would break agreement with Arrays.equals in equals, since arrays with equal
    // contents could then get different hashes.
    result = 31 * result + Arrays.hashCode(deletedRecords);
    return result;
  }
}
