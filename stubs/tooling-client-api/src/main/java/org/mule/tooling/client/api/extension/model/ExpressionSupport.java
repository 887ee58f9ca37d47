// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ExpressionSupport, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;

/** Whether a parameter takes expressions: SUPPORTED, NOT_SUPPORTED or REQUIRED. */
public class ExpressionSupport implements Serializable {

  private final String value;

  public ExpressionSupport(String value) {
    this.value = value;
  }

  public static ExpressionSupport supportedExpressionSupport(String value) {
    return new ExpressionSupport(value);
  }

  public String getValue() {
    return value;
  }

  public boolean isSupported() {
    return "SUPPORTED".equals(value);
  }

  public boolean isRequired() {
    return "REQUIRED".equals(value);
  }
}
