package org.mule.extension.salesforce.internal.operation.citizen;

import java.util.Map;

/**
 * Output of the sidecar upsert: the id of the record and whether it was created rather than updated.
 */
public class SimpleUpsertResult extends SimpleResult {

  private static final long serialVersionUID = 1L;

  private final boolean created;

  public SimpleUpsertResult(String id, boolean created) {
    super(id);
    this.created = created;
  }

  public boolean isCreated() {
    return created;
  }

  @Override
  public Map<String, Object> toMap() {
    Map<String, Object> map = super.toMap();
    map.put("created", created);
    return map;
  }
}
