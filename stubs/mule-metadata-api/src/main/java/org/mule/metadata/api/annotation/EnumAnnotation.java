// Stand-in for outside code: org.mule.metadata.api.annotation.EnumAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** The values a type may take. */
public class EnumAnnotation<T> implements TypeAnnotation {

  private final T[] values;

  public EnumAnnotation(T[] values) {
    this.values = values;
  }

  public T[] getValues() {
    return values;
  }
}
