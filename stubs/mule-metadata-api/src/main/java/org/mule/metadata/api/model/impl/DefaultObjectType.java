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

  public DefaultObjectType(MetadataFormat format, String id, Collection<ObjectFieldType> fields) {
    this.format = format;
    this.id = id;
    this.fields = new ArrayList<>(fields);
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
    return withTypeId(java.util.Collections.emptySet(), id);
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

  /** Built with its fields only, so closed. */
  @Override
  public boolean isOpen() {
    return false;
  }

  @Override
  public Optional<MetadataType> getOpenRestriction() {
    return Optional.empty();
  }
}
