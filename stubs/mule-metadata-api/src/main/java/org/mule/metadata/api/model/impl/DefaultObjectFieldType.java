// Stand-in for outside code: org.mule.metadata.api.model.impl.DefaultObjectFieldType, with the members its callers use.
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;

public class DefaultObjectFieldType implements ObjectFieldType {

  private final String keyName;
  private final MetadataType value;
  private final boolean required;
  private final boolean repeated;
  private final String label;

  public DefaultObjectFieldType(String keyName, MetadataType value, boolean required, boolean repeated) {
    this.keyName = keyName;
    this.value = value;
    this.required = required;
    this.repeated = repeated;
    this.label = null;
  }

  public DefaultObjectFieldType(String keyName, MetadataType value, boolean required, boolean repeated, String label) {
    this.keyName = keyName;
    this.value = value;
    this.required = required;
    this.repeated = repeated;
    this.label = label;
  }

  private java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations = new java.util.LinkedHashSet<>();
  private java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> keyAnnotations = new java.util.LinkedHashSet<>();

  public DefaultObjectFieldType(String keyName, MetadataType value, boolean required, boolean repeated, String label,
                                java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations,
                                java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> keyAnnotations) {
    this(keyName, value, required, repeated, label);
    this.annotations = annotations;
    this.keyAnnotations = keyAnnotations;
  }

  /** A field of the given key, flags and annotations (its format is its value's). */
  public DefaultObjectFieldType(org.mule.metadata.api.model.ObjectKeyType key, MetadataType value, boolean required,
                                boolean repeated, MetadataFormat format,
                                java.util.Map<Class<? extends org.mule.metadata.api.annotation.TypeAnnotation>, org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
    // The format argument is dropped here, and getMetadataFormat returns the value's format
    // instead, unlike the library class, which keeps the format it is given. The key is also cut
    // down to the local part of its name, so its namespace and the key's own annotations are not
    // kept.
    this(key.getName().getLocalPart(), value, required, repeated);
    this.annotations = new java.util.LinkedHashSet<>(annotations.values());
  }

  @Override
  public java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> getAnnotations() {
    return annotations;
  }

  /** The annotations of the field's key (such as its label). */
  public java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> getKeyAnnotations() {
    return keyAnnotations;
  }

  public java.util.Optional<String> getLabel() {
    return java.util.Optional.ofNullable(label);
  }

  @Override
  public String getKeyName() {
    return keyName;
  }

  @Override
  public MetadataType getValue() {
    return value;
  }

  @Override
  public boolean isRequired() {
    return required;
  }

  @Override
  public boolean isRepeated() {
    return repeated;
  }

  @Override
  public MetadataFormat getMetadataFormat() {
    return value.getMetadataFormat();
  }

  /** Equal when of the same key, value type, required and repeated flags. */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof DefaultObjectFieldType)) {
      return false;
    }
    DefaultObjectFieldType that = (DefaultObjectFieldType) other;
    return java.util.Objects.equals(keyName, that.keyName) && java.util.Objects.equals(value, that.value)
        && required == that.required && repeated == that.repeated;
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(keyName, value, required, repeated);
  }

  @Override
  public String toString() {
    return keyName + (repeated ? "*" : "") + ":" + value;
  }
}
