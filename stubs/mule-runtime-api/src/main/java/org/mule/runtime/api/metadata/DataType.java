// Stand-in for outside code: the runtime API's data type (a Java type plus a media type).
package org.mule.runtime.api.metadata;

import java.io.InputStream;

import org.mule.runtime.api.el.ExpressionFunction;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;

public class DataType {

  public static final DataType OBJECT = fromType(Object.class);
  public static final DataType STRING = fromType(String.class);
  public static final DataType BYTE_ARRAY = fromType(byte[].class);
  public static final DataType INPUT_STREAM = fromType(InputStream.class);
  public static final DataType CURSOR_STREAM_PROVIDER = fromType(CursorStreamProvider.class);
  public static final DataType XML_STRING = new DataType(String.class, MediaType.APPLICATION_XML);

  private final Class<?> type;
  private final MediaType mediaType;

  protected DataType(Class<?> type, MediaType mediaType) {
    this.type = type;
    this.mediaType = mediaType;
  }

  public static DataType fromType(Class<?> type) {
    return new DataType(type, MediaType.ANY);
  }

  public static DataType fromObject(Object value) {
    return fromType(value == null ? Object.class : value.getClass());
  }

  /**
   * Ignores the function and gives a plain data type of ExpressionFunction with any media type,
   * unlike the runtime, whose version builds a function data type that carries the function's
   * parameters and return type.
   */
  public static DataType fromFunction(ExpressionFunction function) {
    return new DataType(ExpressionFunction.class, MediaType.ANY);
  }

  public static DataTypeBuilder builder() {
    return new DataTypeBuilder();
  }

  public Class<?> getType() {
    return type;
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  /** True when a value of the given data type can stand where this one is expected. */
  public boolean isCompatibleWith(DataType dataType) {
    return this.type.isAssignableFrom(dataType.getType()) && this.mediaType.matches(dataType.getMediaType());
  }

  @Override
  public String toString() {
    return "DataType[" + type.getName() + ", " + mediaType + "]";
  }

  public static class DataTypeBuilder {

    private Class<?> type = Object.class;
    private MediaType mediaType = MediaType.ANY;

    public DataTypeBuilder type(Class<?> type) {
      this.type = type;
      return this;
    }

    public DataTypeBuilder mediaType(MediaType mediaType) {
      this.mediaType = mediaType;
      return this;
    }

    public DataTypeBuilder mediaType(String mediaType) {
      this.mediaType = MediaType.parse(mediaType);
      return this;
    }

    public DataTypeBuilder mapType(Class<? extends java.util.Map> mapType) {
      return type(mapType);
    }

    /**
     * The key type is dropped here and build() yields a plain data type, unlike the runtime's map
     * builder, which keeps it in a map data type.
     */
    public DataTypeBuilder keyType(Class<?> keyType) {
      return this;
    }

    /**
     * The value type is dropped here too, unlike the runtime's map builder, which keeps it.
     */
    public DataTypeBuilder valueType(Class<?> valueType) {
      return this;
    }

    public DataType build() {
      return new DataType(type, mediaType);
    }
  }

  public static final DataType BOOLEAN = fromType(Boolean.class);
}
