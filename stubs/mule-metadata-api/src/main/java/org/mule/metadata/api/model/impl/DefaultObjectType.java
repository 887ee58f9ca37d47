// Stand-in for outside code: org.mule.metadata.api.model.impl.DefaultObjectType, with the members its callers use.
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.model.MetadataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;

public class DefaultObjectType implements ObjectType {

  private final MetadataFormat format;
  private final String id;
  private final ArrayList<ObjectFieldType> fields;

  private boolean ordered;
  private MetadataType openRestriction;
  private java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations = java.util.Collections.emptySet();

  public DefaultObjectType(MetadataFormat format, String id, Collection<ObjectFieldType> fields) {
    this.format = format;
    this.id = id;
    this.fields = new ArrayList<>(fields);
  }

  /** An object type with its order flag, the type of its extra fields (open when given) and its annotations. */
  public DefaultObjectType(Collection<ObjectFieldType> fields, boolean ordered, MetadataType openRestriction,
                           MetadataFormat format,
                           java.util.Map<Class<? extends org.mule.metadata.api.annotation.TypeAnnotation>, org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
    this(format, annotations.values().stream().filter(org.mule.metadata.api.annotation.TypeIdAnnotation.class::isInstance)
        .map(a -> ((org.mule.metadata.api.annotation.TypeIdAnnotation) a).getValue()).findFirst().orElse(null), fields);
    this.ordered = ordered;
    this.openRestriction = openRestriction;
    this.annotations = new java.util.LinkedHashSet<>(annotations.values());
  }

  @Override
  public boolean isOrdered() {
    return ordered;
  }

  public Optional<String> getId() {
    return Optional.ofNullable(id);
  }

  @Override
  public MetadataFormat getMetadataFormat() {
    return format;
  }

  @Override
  public Collection<ObjectFieldType> getFields() {
    return fields;
  }

  @Override
  public Optional<ObjectFieldType> getFieldByName(String name) {
    return fields.stream().filter(f -> f.getKeyName().equals(name)).findFirst();
  }

  @Override
  public String toString() {
    return "Object" + (id != null ? "[" + id + "]" : "") + fields;
  }

  /** Its id as a {@code TypeIdAnnotation}, when it has one. */
  @Override
  public java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> getAnnotations() {
    return withTypeId(annotations, id);
  }

  static java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> withTypeId(
      java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations, String id) {
    if (id == null || annotations.stream().anyMatch(org.mule.metadata.api.annotation.TypeIdAnnotation.class::isInstance)) {
      return annotations;
    }
    java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> all = new java.util.LinkedHashSet<>(annotations);
    all.add(new org.mule.metadata.api.annotation.TypeIdAnnotation(id));
    return all;
  }

  /** Equal when of the same format, id and fields. */
  @Override
  public boolean equals(Object other) {
    return other instanceof DefaultObjectType && java.util.Objects.equals(format, ((DefaultObjectType) other).format)
        && java.util.Objects.equals(id, ((DefaultObjectType) other).id) && fields.equals(((DefaultObjectType) other).fields);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(format, id, fields);
  }

  /** Open when built with the type of its extra fields. */
  @Override
  public boolean isOpen() {
    return openRestriction != null;
  }

  @Override
  public Optional<MetadataType> getOpenRestriction() {
    return Optional.ofNullable(openRestriction);
  }
}
