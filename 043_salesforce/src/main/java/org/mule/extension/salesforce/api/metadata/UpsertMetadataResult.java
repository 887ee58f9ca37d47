package org.mule.extension.salesforce.api.metadata;

import java.io.Serializable;

/**
 * Outcome of a metadata upsert on one component.
 */
public class UpsertMetadataResult extends MetadataResult {

  private static final long serialVersionUID = 1L;

  private boolean created;

  public boolean isCreated() {
    return created;
  }

  public void setCreated(boolean created) {
    this.created = created;
  }
}
