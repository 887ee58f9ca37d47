// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ClassValueModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;
import java.util.List;

/** A parameter that names a class: the types the class must be assignable to. */
public class ClassValueModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final List<String> assignableFrom;

  public ClassValueModel(List<String> assignableFrom) {
    this.assignableFrom = assignableFrom;
  }

  public List<String> getAssignableFrom() {
    return assignableFrom;
  }
}
