// Stand-in for outside code: org.mule.runtime.extension.api.runtime.operation.Result, with the members its callers use.
package org.mule.runtime.extension.api.runtime.operation;

import java.util.Optional;

import org.mule.runtime.api.metadata.MediaType;

/**
 * Unlike the SDK's Result, this stub keeps no byte length, so a built result carries only output,
 * attributes and their media types.
 */
public class Result<T, A> {

  private final T output;
  private final A attributes;
  private final MediaType mediaType;
  private final MediaType attributesMediaType;

  protected Result(T output, A attributes, MediaType mediaType, MediaType attributesMediaType) {
    this.output = output;
    this.attributes = attributes;
    this.mediaType = mediaType;
    this.attributesMediaType = attributesMediaType;
  }

  public static <T, A> Builder<T, A> builder() {
    return new Builder<>();
  }

  public T getOutput() {
    return output;
  }

  public Optional<A> getAttributes() {
    return Optional.ofNullable(attributes);
  }

  public Optional<MediaType> getMediaType() {
    return Optional.ofNullable(mediaType);
  }

  public Optional<MediaType> getAttributesMediaType() {
    return Optional.ofNullable(attributesMediaType);
  }

  public static class Builder<T, A> {

    private T output;
    private A attributes;
    private MediaType mediaType;
    private MediaType attributesMediaType;

    public Builder<T, A> output(T output) {
      this.output = output;
      return this;
    }

    public Builder<T, A> attributes(A attributes) {
      this.attributes = attributes;
      return this;
    }

    public Builder<T, A> mediaType(MediaType mediaType) {
      this.mediaType = mediaType;
      return this;
    }

    public Builder<T, A> attributesMediaType(MediaType attributesMediaType) {
      this.attributesMediaType = attributesMediaType;
      return this;
    }

    public Result<T, A> build() {
      return new Result<>(output, attributes, mediaType, attributesMediaType);
    }
  }
}
