// Stand-in for outside code: org.mule.metadata.message.api.MuleEventMetadataTypeBuilder, with the members its callers use.
package org.mule.metadata.message.api;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;

/** Builds a {@link MuleEventMetadataType} from its message, its error and its variables. */
public class MuleEventMetadataTypeBuilder {

  private MessageMetadataType message;
  private MessageMetadataTypeBuilder messageBuilder;
  private MetadataType error;
  private final Map<String, MetadataType> variables = new LinkedHashMap<>();

  public MuleEventMetadataTypeBuilder() {}

  MuleEventMetadataTypeBuilder(ObjectType eventType) {
    MuleEventMetadataType event = new MuleEventMetadataType(eventType);
    message = event.getMessageType();
    error = event.getErrorType().orElse(null);
    for (ObjectFieldType variable : event.getVariables().getFields()) {
      variables.put(variable.getKeyName(), variable.getValue());
    }
  }

  public MuleEventMetadataTypeBuilder message(MessageMetadataType message) {
    this.message = message;
    return this;
  }

  /** A builder of the event's message, built with the event. */
  public MessageMetadataTypeBuilder message() {
    messageBuilder = new MessageMetadataTypeBuilder();
    return messageBuilder;
  }

  public MuleEventMetadataTypeBuilder error(MetadataType error) {
    this.error = error;
    return this;
  }

  public MuleEventMetadataTypeBuilder addVariable(String name, MetadataType type) {
    variables.put(name, type);
    return this;
  }

  public MuleEventMetadataType build() {
    if (messageBuilder != null) {
      message = messageBuilder.build();
    }
    ObjectTypeBuilder variablesBuilder = new ObjectTypeBuilder(MetadataFormat.JAVA);
    variables.forEach((name, type) -> variablesBuilder.addField().key(name).value(type));
    ObjectTypeBuilder builder = new ObjectTypeBuilder(MetadataFormat.JAVA);
    builder.addField().key(MuleEventMetadataType.MESSAGE).value(message != null ? message : new MessageMetadataTypeBuilder().build());
    builder.addField().key(MuleEventMetadataType.VARIABLES).value(variablesBuilder.build());
    if (error != null) {
      builder.addField().key(MuleEventMetadataType.ERROR).value(error);
    }
    return new MuleEventMetadataType(builder.build());
  }
}
