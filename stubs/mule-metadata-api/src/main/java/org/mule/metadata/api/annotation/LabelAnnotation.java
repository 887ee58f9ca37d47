// Stand-in for outside code: org.mule.metadata.api.annotation.LabelAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** A display label of a type. */
public class LabelAnnotation implements TypeAnnotation {

  private String value;

  public LabelAnnotation() {
  }

  public LabelAnnotation(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
