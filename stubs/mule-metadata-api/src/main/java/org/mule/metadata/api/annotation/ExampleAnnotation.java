// Stand-in for outside code: org.mule.metadata.api.annotation.ExampleAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** An example value of a type. */
public class ExampleAnnotation implements TypeAnnotation {

  private final String value;

  public ExampleAnnotation(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
