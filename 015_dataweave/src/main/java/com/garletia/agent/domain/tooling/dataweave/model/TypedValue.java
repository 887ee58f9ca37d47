package com.garletia.agent.domain.tooling.dataweave.model;

/**
 * A value sent for a preview, as text (Base64 for binary content) with its media type.
 */
public class TypedValue {

  private String value;
  private String mediaType;

  public TypedValue() {}

  public TypedValue(String value, String mediaType) {
    this.value = value;
    this.mediaType = mediaType;
  }

  public String getValue() {
    return value;
  }

  public String getMediaType() {
    return mediaType;
  }
}
