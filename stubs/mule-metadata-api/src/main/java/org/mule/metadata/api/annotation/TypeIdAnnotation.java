// Stand-in for outside code: org.mule.metadata.api.annotation.TypeIdAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** The identifier of a type. */
public class TypeIdAnnotation implements TypeAnnotation {

  private final String value;

  public TypeIdAnnotation(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
