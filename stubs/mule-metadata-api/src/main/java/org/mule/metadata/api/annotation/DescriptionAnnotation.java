// Stand-in for outside code: org.mule.metadata.api.annotation.DescriptionAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** A human description of a type. */
public class DescriptionAnnotation implements TypeAnnotation {

  private final String value;

  public DescriptionAnnotation(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
