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
