package com.garletia.mule.munit.recording.commons.wrappers;

import java.io.InputStream;
import java.io.Serializable;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.TypedValue;

/**
 * A value of an event, in a form that can travel to the recording client: the value itself when
 * it can be serialised, else its text, with the name of its type and its media type.
 */
public class RecordedTypedValue implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Serializable value;
  private final String type;
  private final String mediaType;

  private RecordedTypedValue(Serializable value, String type, String mediaType) {
    this.value = value;
    this.type = type;
    this.mediaType = mediaType;
  }

  /**
   * A value that can't be serialised as it is (a stream, for one) is first resolved through the
   * expression language, which reads it into a value of its own.
   */
  public static RecordedTypedValue valueOf(ExpressionLanguage expressionLanguage, TypedValue<?> typedValue) {
    if (typedValue == null) {
      return null;
    }
    Object value = typedValue.getValue();
    if (!isRecordable(value)) {
      value = expressionLanguage.evaluate("value", BindingContext.builder().addBinding("value", typedValue).build())
          .getValue();
    }
    Serializable recorded = isRecordable(value) ? (Serializable) value : String.valueOf(value);
    return new RecordedTypedValue(recorded, typedValue.getDataType().getType().getName(),
                                  String.valueOf(typedValue.getDataType().getMediaType()));
  }

  private static boolean isRecordable(Object value) {
    return value == null || (value instanceof Serializable && !(value instanceof InputStream));
  }

  public Serializable getValue() {
    return value;
  }

  public String getType() {
    return type;
  }

  public String getMediaType() {
    return mediaType;
  }

  @Override
  public String toString() {
    return "RecordedTypedValue[" + value + ", " + type + ", " + mediaType + "]";
  }
}
