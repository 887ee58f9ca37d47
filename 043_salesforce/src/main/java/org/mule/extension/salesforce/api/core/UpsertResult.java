package org.mule.extension.salesforce.api.core;

import java.io.Serializable;

/**
 * Outcome of an upsert on one record; created tells whether the record was inserted.
 */
public class UpsertResult extends Result {

  private static final long serialVersionUID = 1L;

  private boolean created;

  public boolean isCreated() {
    return created;
  }

  public void setCreated(boolean created) {
    this.created = created;
  }
}
