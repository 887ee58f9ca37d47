/*
 * Pairs a record id with the time of its deletion, as a mutable serializable bean.
 */
package org.mule.extension.salesforce.api.utility;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * One deleted record: its id and when it was deleted.
 */
public class DeletedRecord implements Serializable {

  private static final long serialVersionUID = 1L;

  private String id;
  /**
   * A LocalDateTime carries no zone or offset, so the instant it names depends on a zone agreed
   * elsewhere.
   */
  private LocalDateTime deletedDate;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public LocalDateTime getDeletedDate() {
    return deletedDate;
  }

  public void setDeletedDate(LocalDateTime deletedDate) {
    this.deletedDate = deletedDate;
  }
}
