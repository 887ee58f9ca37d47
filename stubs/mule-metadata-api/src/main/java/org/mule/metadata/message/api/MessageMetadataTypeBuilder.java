// Stand-in for outside code: org.mule.metadata.message.api.MessageMetadataTypeBuilder, with the members its callers use.
package org.mule.metadata.message.api;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/** Builds a {@link MessageMetadataType}; a part not given is left out. */
public class MessageMetadataTypeBuilder {

  private MetadataType payload;
  private MetadataType attributes;
  private BaseTypeBuilder payloadBuilder;
  private BaseTypeBuilder attributesBuilder;

  /** A builder of the payload's type, built with the message. */
  public BaseTypeBuilder payload() {
    payloadBuilder = BaseTypeBuilder.create(MetadataFormat.JAVA);
    return payloadBuilder;
  }

  /** A builder of the attributes' type, built with the message. */
  public BaseTypeBuilder attributes() {
    attributesBuilder = BaseTypeBuilder.create(MetadataFormat.JAVA);
    return attributesBuilder;
  }

  public MessageMetadataTypeBuilder payload(MetadataType payload) {
    this.payload = payload;
    this.payloadBuilder = null;
    return this;
  }

  public MessageMetadataTypeBuilder attributes(MetadataType attributes) {
    this.attributes = attributes;
    this.attributesBuilder = null;
    return this;
  }

  public MessageMetadataType build() {
    if (payloadBuilder != null) {
      payload = payloadBuilder.build();
    }
    if (attributesBuilder != null) {
      attributes = attributesBuilder.build();
    }
    ObjectTypeBuilder builder = new ObjectTypeBuilder(MetadataFormat.JAVA);
    if (payload != null) {
      builder.addField().key(MessageMetadataType.PAYLOAD).value(payload);
    }
    if (attributes != null) {
      builder.addField().key(MessageMetadataType.ATTRIBUTES).value(attributes);
    }
    return new MessageMetadataType(builder.build());
  }
}
