/*
 * Gson adapter that writes a PathModelLocation as the single value from getValue and rebuilds it
 * from the read string through the constructor, with no field names in the JSON.
 */
package org.mule.tooling.client.internal.serialization;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.mule.tooling.client.api.extension.model.PathModelLocation;

/**
 * Writes a {@link PathModelLocation} as its plain value, and reads it back.
 */
public class PathModelLocationTypeAdapter extends TypeAdapter<PathModelLocation> {

  @Override
  public void write(JsonWriter out, PathModelLocation value) throws IOException {
    if (value == null) {
      out.nullValue();
    } else {
      out.value(value.getValue());
    }
  }

  @Override
  public PathModelLocation read(JsonReader in) throws IOException {
    // The null token is consumed before returning so the reader moves on; write emits null for a
    // null location, so it round-trips.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    return new PathModelLocation(in.nextString());
  }
}
