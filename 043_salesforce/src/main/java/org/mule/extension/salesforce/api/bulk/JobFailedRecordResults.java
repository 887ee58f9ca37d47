/*
 * Holds one failed record from a Bulk API v2 job. The original field map comes in through the
 * constructor, and the id and error message are set later through setters. equals and hashCode use
 * all three values.
 */
package org.mule.extension.salesforce.api.bulk;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * A record that a Bulk API v2 job failed to process: its id, the error and its other fields.
 */
public class JobFailedRecordResults implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Stored as passed, with no copy, so later changes to the caller's map show up here and in
   * equals. To serialize the object, the map passed in must itself be serializable.
   */
  private final Map<String, String> originalFields;

  private String id;

  private String errorMessage;

  public JobFailedRecordResults(Map<String, String> originalFields) {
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

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Because this uses getClass rather than instanceof, a subclass instance never equals an
    // instance of this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JobFailedRecordResults that = (JobFailedRecordResults) o;
    return Objects.equals(originalFields, that.originalFields) && Objects.equals(id, that.id) && Objects.equals(errorMessage, that.errorMessage);
  }

  @Override
  public int hashCode() {
    // Built from mutable state, so changing id or errorMessage after using the object as a hash
    // key moves its hash and the entry can't be found.
    return Objects.hash(originalFields, id, errorMessage);
  }
}
