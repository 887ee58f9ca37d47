// Stand-in for outside code: org.mule.metadata.api.annotation.DefaultValueAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** The default value of a field. */
public class DefaultValueAnnotation implements TypeAnnotation {

  private final String value;

  public DefaultValueAnnotation(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
