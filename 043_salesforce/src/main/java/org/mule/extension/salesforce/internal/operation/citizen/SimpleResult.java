package org.mule.extension.salesforce.internal.operation.citizen;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Output of the sidecar record operations: the id of the record written.
 */
public class SimpleResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String id;

  public SimpleResult(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  /** The result as the sample data of the operations shows it. */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("id", id);
    return map;
  }
}
