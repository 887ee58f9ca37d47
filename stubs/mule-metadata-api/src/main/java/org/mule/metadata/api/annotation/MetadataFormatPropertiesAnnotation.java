// Stand-in for outside code: org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** Format-specific properties of a type. */
public class MetadataFormatPropertiesAnnotation implements TypeAnnotation {

  private final java.util.Map<String, String> value;

  public MetadataFormatPropertiesAnnotation() {
    this(new java.util.HashMap<>());
  }

  public MetadataFormatPropertiesAnnotation(java.util.Map<String, String> value) {
    this.value = value;
  }

  public java.util.Map<String, String> getValue() {
    return value;
  }
}
