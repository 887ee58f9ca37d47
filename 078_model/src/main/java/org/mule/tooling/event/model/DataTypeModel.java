package org.mule.tooling.event.model;

/**
 * Data type of a typed value as the tooling sees it: the Java type name and the media type string.
 */
public class DataTypeModel {

  private String type;
  private String mediaType;

  public String getType() {
    return type;
  }

  public String getMediaType() {
    return mediaType;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private final DataTypeModel model = new DataTypeModel();

    public Builder withType(String type) {
      model.type = type;
      return this;
    }

    public Builder withMediaType(String mediaType) {
      model.mediaType = mediaType;
      return this;
    }

    public DataTypeModel build() {
      return model;
    }
  }
}
