/*
 * Leaf of the event models: a data type plus the value's bytes. Like the other models, it is built
 * by a Builder that writes into one instance.
 */
package org.mule.tooling.event.model;

/**
 * A typed value serialized to bytes; truncated when its content was left out.
 */
public class TypedValueModel {

  private DataTypeModel dataType;
  /**
   * Stored as the array handed to the builder. In MuleEventTransformerTest it is null when the
   * value exceeded the size limit.
   */
  private byte[] content;
  /**
   * False unless set. It goes with a null content when the value was cut off for its size.
   */
  private boolean truncated;

  public DataTypeModel getDataType() {
    return dataType;
  }

  public byte[] getContent() {
    return content;
  }

  public boolean isTruncated() {
    return truncated;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private final TypedValueModel model = new TypedValueModel();

    public Builder withDataType(DataTypeModel dataType) {
      model.dataType = dataType;
      return this;
    }

    public Builder withContent(byte[] content) {
      model.content = content;
      return this;
    }

    public Builder withTruncated(boolean truncated) {
      model.truncated = truncated;
      return this;
    }

    public TypedValueModel build() {
      return model;
    }
  }
}
