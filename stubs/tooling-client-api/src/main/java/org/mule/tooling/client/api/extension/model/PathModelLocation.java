// Stand-in for outside code: org.mule.tooling.client.api.extension.model.PathModelLocation, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;

/** Where a path parameter points (embedded, external, any). */
public class PathModelLocation implements Serializable {

  private final String value;

  public PathModelLocation(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
