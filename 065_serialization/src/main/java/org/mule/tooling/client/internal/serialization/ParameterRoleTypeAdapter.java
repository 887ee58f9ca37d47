/*
 * Gson adapter that writes a ParameterRole as the single value from getValue and rebuilds it from
 * the read string through the constructor, with no field names in the JSON.
 */
package org.mule.tooling.client.internal.serialization;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.mule.tooling.client.api.extension.model.parameter.ParameterRole;

/**
 * Writes a {@link ParameterRole} as its plain value, such as "CONTENT", and reads it back.
 */
public class ParameterRoleTypeAdapter extends TypeAdapter<ParameterRole> {

  @Override
  public void write(JsonWriter out, ParameterRole value) throws IOException {
    if (value == null) {
      out.nullValue();
    } else {
      out.value(value.getValue());
    }
  }

  @Override
  public ParameterRole read(JsonReader in) throws IOException {
    // The null token is consumed before returning so the reader moves on; write emits null for a
    // null role, so a null round-trips.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    return new ParameterRole(in.nextString());
  }
}
