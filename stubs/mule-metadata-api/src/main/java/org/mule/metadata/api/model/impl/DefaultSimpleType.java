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

  /** The annotations it was built with, and its id as a {@code TypeIdAnnotation} when it has one. */
  @Override
  public java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> getAnnotations() {
    return DefaultObjectType.withTypeId(annotations, id);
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

  /**
   * Equal when of the same kind, format, type id, default, enumeration and kinds of annotation (the other
   * annotations' values aside), so that a type read back is found among types built alike.
   */
  @Override
  public boolean equals(Object other) {
    if (other == null || other.getClass() != getClass()) {
      return false;
    }
    DefaultSimpleType that = (DefaultSimpleType) other;
    return kind.equals(that.kind) && java.util.Objects.equals(format, that.format) && typeId().equals(that.typeId())
        && java.util.Objects.equals(defaultValue, that.defaultValue) && java.util.Arrays.equals(enumValues, that.enumValues)
        && annotationKinds(getAnnotations()).equals(annotationKinds(that.getAnnotations()));
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(kind, format, typeId());
  }

  private java.util.Optional<String> typeId() {
    return getAnnotation(org.mule.metadata.api.annotation.TypeIdAnnotation.class)
        .map(org.mule.metadata.api.annotation.TypeIdAnnotation::getValue);
  }

  static java.util.Set<Class<?>> annotationKinds(java.util.Collection<org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
    java.util.Set<Class<?>> kinds = new java.util.HashSet<>();
    annotations.forEach(annotation -> kinds.add(annotation.getClass()));
    return kinds;
  }

  /**
   * A simple type of the given kind, of the class of its kind ("String" a {@code StringType}, "Number" a
   * {@code NumberType}...), so that a visitor reaches its kind's method; an unknown kind gives a plain simple type.
   */
  public static DefaultSimpleType of(MetadataFormat format, String kind, String id, String defaultValue, String[] enumValues,
                                     java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
    switch (kind) {
      case "String":
        return new StringKind(format, id, defaultValue, enumValues, annotations);
      case "Number":
        return new NumberKind(format, id, defaultValue, enumValues, annotations);
      case "Boolean":
        return new BooleanKind(format, id, defaultValue, enumValues, annotations);
      case "DateTime":
        return new DateTimeKind(format, id, defaultValue, enumValues, annotations);
      case "Date":
        return new DateKind(format, id, defaultValue, enumValues, annotations);
      case "Time":
        return new TimeKind(format, id, defaultValue, enumValues, annotations);
      case "Null":
        return new NullKind(format, id, defaultValue, enumValues, annotations);
      case "Binary":
        return new BinaryKind(format, id, defaultValue, enumValues, annotations);
      case "Any":
        return new DefaultAnyType(format, id, defaultValue, enumValues, annotations);
      default:
        return new DefaultSimpleType(format, kind, id, defaultValue, enumValues, annotations);
    }
  }

  private static final class StringKind extends DefaultSimpleType implements org.mule.metadata.api.model.StringType {

    StringKind(MetadataFormat format, String id, String defaultValue, String[] enumValues,
        java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
      super(format, "String", id, defaultValue, enumValues, annotations);
    }
  }

  private static final class NumberKind extends DefaultSimpleType implements org.mule.metadata.api.model.NumberType {

    NumberKind(MetadataFormat format, String id, String defaultValue, String[] enumValues,
        java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
      super(format, "Number", id, defaultValue, enumValues, annotations);
    }
  }

  private static final class BooleanKind extends DefaultSimpleType implements org.mule.metadata.api.model.BooleanType {

    BooleanKind(MetadataFormat format, String id, String defaultValue, String[] enumValues,
        java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
      super(format, "Boolean", id, defaultValue, enumValues, annotations);
    }
  }

  private static final class DateTimeKind extends DefaultSimpleType implements org.mule.metadata.api.model.DateTimeType {

    DateTimeKind(MetadataFormat format, String id, String defaultValue, String[] enumValues,
        java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
      super(format, "DateTime", id, defaultValue, enumValues, annotations);
    }
  }

  private static final class DateKind extends DefaultSimpleType implements org.mule.metadata.api.model.DateType {

    DateKind(MetadataFormat format, String id, String defaultValue, String[] enumValues,
        java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
      super(format, "Date", id, defaultValue, enumValues, annotations);
    }
  }

  private static final class TimeKind extends DefaultSimpleType implements org.mule.metadata.api.model.TimeType {

    TimeKind(MetadataFormat format, String id, String defaultValue, String[] enumValues,
        java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
      super(format, "Time", id, defaultValue, enumValues, annotations);
    }
  }

  private static final class NullKind extends DefaultSimpleType implements org.mule.metadata.api.model.NullType {

    NullKind(MetadataFormat format, String id, String defaultValue, String[] enumValues,
        java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
      super(format, "Null", id, defaultValue, enumValues, annotations);
    }
  }

  private static final class BinaryKind extends DefaultSimpleType implements org.mule.metadata.api.model.BinaryType {

    BinaryKind(MetadataFormat format, String id, String defaultValue, String[] enumValues,
        java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
      super(format, "Binary", id, defaultValue, enumValues, annotations);
    }
  }
}
