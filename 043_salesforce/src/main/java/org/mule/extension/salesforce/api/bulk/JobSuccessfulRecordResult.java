/*
 * Holds one successfully processed record of a Bulk API v2 job. The original field map comes in
 * through the constructor, and the id and created flag are set later. equals and hashCode use all
 * three values.
 */
package org.mule.extension.salesforce.api.bulk;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * A record that a Bulk API v2 job processed: its id, whether it was created, and its other fields.
 */
public class JobSuccessfulRecordResult implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Keeps the same map instance the constructor received. A null map is allowed and compares equal
   * only to another null.
   */
  private final Map<String, String> originalFields;

  private String id;

  private boolean created;

  public JobSuccessfulRecordResult(Map<String, String> originalFields) {
    this.originalFields = originalFields;
  }

  public Map<String, String> getOriginalFields() {
    return originalFields;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public boolean isCreated() {
    return created;
  }

  public void setCreated(boolean created) {
    this.created = created;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JobSuccessfulRecordResult that = (JobSuccessfulRecordResult) o;
    // Objects.equals boxes the two booleans to Boolean before comparing them, which gives the same
    // result as ==.
    return Objects.equals(originalFields, that.originalFields) && Objects.equals(id, that.id) && Objects.equals(created, that.created);
  }

  @Override
  public int hashCode() {
    // Depends on the mutable id and created values, so changing either after the object is used as
    // a hash key makes the entry unreachable.
    return Objects.hash(originalFields, id, created);
  }
}
