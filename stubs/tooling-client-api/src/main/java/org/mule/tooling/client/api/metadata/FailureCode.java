// Stand-in for outside code: org.mule.tooling.client.api.metadata.FailureCode, with the members its callers use.
package org.mule.tooling.client.api.metadata;

import java.io.Serializable;
import java.util.Objects;

/** The code of a metadata failure, as the runtime names it. */
public class FailureCode implements Serializable {

  private final String value;

  public FailureCode(String value) {
    this.value = value;
  }

  public static FailureCode componentNotFoundFailureCode(String value) {
    return new FailureCode(value);
  }

  public static FailureCode invalidConfigurationFailureCode(String value) {
    return new FailureCode(value);
  }

  public static FailureCode invalidMetadataKeyFailureCode(String value) {
    return new FailureCode(value);
  }

  public static FailureCode noneFailureCode(String value) {
    return new FailureCode(value);
  }

  public boolean isNotAuthorized() {
    return "NOT_AUTHORIZED".equals(value);
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof FailureCode && Objects.equals(value, ((FailureCode) other).value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value);
  }

  @Override
  public String toString() {
    return value;
  }
}
