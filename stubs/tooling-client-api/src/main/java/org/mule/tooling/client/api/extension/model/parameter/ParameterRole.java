// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.ParameterRole, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

import java.io.Serializable;

/** The role of a parameter (behaviour, content, primary content). */
public class ParameterRole implements Serializable {

  private final String value;

  public ParameterRole(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public boolean isContent() {
    return "CONTENT".equals(value) || isPrimaryContent();
  }

  public boolean isPrimaryContent() {
    return "PRIMARY_CONTENT".equals(value);
  }
}
