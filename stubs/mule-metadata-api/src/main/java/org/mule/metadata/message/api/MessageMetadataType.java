// Stand-in for outside code: org.mule.metadata.message.api.MessageMetadataType, with the members its callers use.
package org.mule.metadata.message.api;

import java.util.Collection;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;

/** The type of a message: an object whose fields {@code payload} and {@code attributes} hold their types. */
public class MessageMetadataType implements ObjectType {

  static final String PAYLOAD = "payload";
  static final String ATTRIBUTES = "attributes";

  private final ObjectType type;

  MessageMetadataType(ObjectType type) {
    this.type = type;
  }

  public static MessageMetadataTypeBuilder builder() {
    return new MessageMetadataTypeBuilder();
  }

  public Optional<MetadataType> getPayloadType() {
    return type.getFieldByName(PAYLOAD).map(ObjectFieldType::getValue);
  }

  public Optional<MetadataType> getAttributesType() {
    return type.getFieldByName(ATTRIBUTES).map(ObjectFieldType::getValue);
  }

  @Override
  public Collection<ObjectFieldType> getFields() {
    return type.getFields();
  }

  @Override
  public Optional<ObjectFieldType> getFieldByName(String name) {
    return type.getFieldByName(name);
  }

  @Override
  public MetadataFormat getMetadataFormat() {
    return type.getMetadataFormat();
  }

  @Override
  public boolean isOpen() {
    return type.isOpen();
  }

  @Override
  public Optional<MetadataType> getOpenRestriction() {
    return type.getOpenRestriction();
  }
}
