/*
 * Holds the two typed values of a message, filled through a Builder that writes into a single
 * instance and returns it.
 */
package org.mule.tooling.event.model;

/**
 * A message: its payload and its attributes.
 */
public class MessageModel {

  /**
   * Either value may be null. MuleEventTransformerTest expects null attributes when the message
   * gives none.
   */
  private TypedValueModel payload;
  private TypedValueModel attributes;

  public TypedValueModel getPayload() {
    return payload;
  }

  public TypedValueModel getAttributes() {
    return attributes;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private final MessageModel model = new MessageModel();

    public Builder withPayload(TypedValueModel payload) {
      model.payload = payload;
      return this;
    }

    public Builder withAttributes(TypedValueModel attributes) {
      model.attributes = attributes;
      return this;
    }

    public MessageModel build() {
      return model;
    }
  }
}
