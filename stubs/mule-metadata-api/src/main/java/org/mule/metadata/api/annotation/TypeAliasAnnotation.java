// Stand-in for outside code: org.mule.metadata.api.annotation.TypeAliasAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** An alias name of a type. */
public class TypeAliasAnnotation implements TypeAnnotation {

  private final String value;

  public TypeAliasAnnotation(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
