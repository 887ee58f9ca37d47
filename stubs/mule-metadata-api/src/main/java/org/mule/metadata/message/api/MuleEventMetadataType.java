// Stand-in for outside code: org.mule.metadata.message.api.MuleEventMetadataType, with the members its callers use.
package org.mule.metadata.message.api;

import java.util.Collection;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;

/** The type of an event: an object with the fields {@code message}, {@code variables} and {@code error}. */
public class MuleEventMetadataType implements ObjectType {

  static final String MESSAGE = "message";
  static final String VARIABLES = "variables";
  static final String ERROR = "error";

  private final ObjectType type;

  MuleEventMetadataType(ObjectType type) {
    this.type = type;
  }

  /** A builder that starts from the parts of an event type given as a plain object type. */
  public static MuleEventMetadataTypeBuilder builder(ObjectType eventType) {
    return new MuleEventMetadataTypeBuilder(eventType);
  }

  public MessageMetadataType getMessageType() {
    MetadataType message = type.getFieldByName(MESSAGE).map(ObjectFieldType::getValue).orElse(null);
    if (message instanceof MessageMetadataType) {
      return (MessageMetadataType) message;
    }
    return message instanceof ObjectType ? new MessageMetadataType((ObjectType) message) : new MessageMetadataTypeBuilder().build();
  }

  public Optional<MetadataType> getErrorType() {
    return type.getFieldByName(ERROR).map(ObjectFieldType::getValue);
  }

  public ObjectType getVariables() {
    return type.getFieldByName(VARIABLES).map(ObjectFieldType::getValue).filter(ObjectType.class::isInstance)
        .map(ObjectType.class::cast).orElseGet(() -> new org.mule.metadata.api.builder.ObjectTypeBuilder(MetadataFormat.JAVA).build());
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
