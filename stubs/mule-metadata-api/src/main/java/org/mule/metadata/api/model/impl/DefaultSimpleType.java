// Stand-in for outside code: org.mule.metadata.api.model.impl.DefaultSimpleType, with the members its callers use.
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/** A type with no inner structure: string, boolean, number, date or any. */
public class DefaultSimpleType implements org.mule.metadata.api.model.SimpleType {

  private final MetadataFormat format;
  private final String kind;
  private final String id;
  private final String defaultValue;
  private final String[] enumValues;

  public DefaultSimpleType(MetadataFormat format, String kind) {
    this.format = format;
    this.kind = kind;
    this.id = null;
    this.defaultValue = null;
    this.enumValues = null;
  }

  public DefaultSimpleType(MetadataFormat format, String kind, String id, String defaultValue, String[] enumValues) {
    this.format = format;
    this.kind = kind;
    this.id = id;
    this.defaultValue = defaultValue;
    this.enumValues = enumValues;
  }

  private java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations = new java.util.LinkedHashSet<>();

  public DefaultSimpleType(MetadataFormat format, String kind, String id, String defaultValue, String[] enumValues,
                           java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
    this(format, kind, id, defaultValue, enumValues);
    this.annotations = annotations;
  }

  @Override
  public java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> getAnnotations() {
    return annotations;
  }

  public java.util.Optional<String> getId() {
    return java.util.Optional.ofNullable(id);
  }

  public java.util.Optional<String> getDefaultValue() {
    return java.util.Optional.ofNullable(defaultValue);
  }

  public java.util.Optional<String[]> getEnumValues() {
    return java.util.Optional.ofNullable(enumValues);
  }

  public String getKind() {
    return kind;
  }

  @Override
  public MetadataFormat getMetadataFormat() {
    return format;
  }

  @Override
  public String toString() {
    return kind;
  }
}
