/*
 * Wraps the original field values of a record left unprocessed, keyed by field name, with equality
 * taken entirely from that map.
 */
package org.mule.extension.salesforce.api.bulk;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class JobUnprocessedRecordResult implements Serializable {

  private static final long serialVersionUID = -2397012979798259868L;

  private final Map<String, String> originalFields;

  public JobUnprocessedRecordResult(Map<String, String> originalFields) {
    // Keeps the caller's map reference without copying, so later changes to that map alter what
    // equals and hashCode return.
    this.originalFields = originalFields;
  }

  public Map<String, String> getOriginalFields() {
    return originalFields;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JobUnprocessedRecordResult that = (JobUnprocessedRecordResult) o;
    return Objects.equals(originalFields, that.originalFields);
  }

  @Override
  public int hashCode() {
    return Objects.hash(originalFields);
  }

}
