/*
 * Gson adapter that writes an ExpressionSupport as the single value from getValue and rebuilds it
 * by passing the read string to the constructor, so the JSON holds no field names.
 */
package org.mule.tooling.client.internal.serialization;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.mule.tooling.client.api.extension.model.ExpressionSupport;

/**
 * Writes a {@link ExpressionSupport} as its plain value, such as "SUPPORTED", and reads it back.
 */
public class ExpressionSupportTypeAdapter extends TypeAdapter<ExpressionSupport> {

  @Override
  public void write(JsonWriter out, ExpressionSupport value) throws IOException {
    if (value == null) {
      out.nullValue();
    } else {
      out.value(value.getValue());
    }
  }

  @Override
  public ExpressionSupport read(JsonReader in) throws IOException {
    // A JSON null must be consumed with nextNull before returning, or the reader would stay on
    // that token; write emits null for a null value, so nulls round-trip.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    return new ExpressionSupport(in.nextString());
  }
}
