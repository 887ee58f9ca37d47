/*
 * Holds a preview event's payload and attributes as TypedValue, and either may be null. toString
 * shows only the payload's media type, or null when there is no payload.
 */
package com.garletia.agent.domain.tooling.dataweave.model;

/**
 * The message of a preview's event: its payload and attributes.
 */
public class Message {

  private TypedValue payload;
  private TypedValue attributes;

  public Message() {}

  public Message(TypedValue payload, TypedValue attributes) {
    this.payload = payload;
    this.attributes = attributes;
  }

  public TypedValue getPayload() {
    return payload;
  }

  public TypedValue getAttributes() {
    return attributes;
  }

  @Override
  public String toString() {
    return "Message{payload=" + (payload == null ? null : payload.getMediaType()) + "}";
  }
}
