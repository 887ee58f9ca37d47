/*
 * Gson adapter that writes a PathModelType as the single value from getValue and rebuilds it from
 * the read string through the constructor, leaving out field names.
 */
package org.mule.tooling.client.internal.serialization;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.mule.tooling.client.api.extension.model.PathModelType;

/**
 * Writes a {@link PathModelType} as its plain value, and reads it back.
 */
public class PathModelTypeTypeAdapter extends TypeAdapter<PathModelType> {

  @Override
  public void write(JsonWriter out, PathModelType value) throws IOException {
    if (value == null) {
      out.nullValue();
    } else {
      out.value(value.getValue());
    }
  }

  @Override
  public PathModelType read(JsonReader in) throws IOException {
    // The null token is consumed before returning so the reader advances; write emits null for a
    // null type, so a null round-trips.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    return new PathModelType(in.nextString());
  }
}
