/*
 * Writes an asset metadata configuration as a JSON object with a key field and a value field, the
 * format the companion deserializer reads back.
 */
package org.mule.tooling.maven.ui.editors;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.mule.tooling.core.MuleCorePlugin;

public class  AssetMetadataEditorConfigurationSerializer
    extends JsonSerializer<AssetMetadataEditorConfiguration> {

  private static final String VALUE_FIELD = "value";
  private static final String KEY_FIELD = "key";

  @Override
  public void serialize(AssetMetadataEditorConfiguration value, JsonGenerator jsonGenerator, SerializerProvider serializers)
      throws IOException {
    jsonGenerator.writeStartObject();
    jsonGenerator.writeStringField(KEY_FIELD, value.getId());

    // List configurations always write an array, even with one element, so they read back as
    // lists; single ones write a plain string.
    if (value.isList()) {
      jsonGenerator.writeArrayFieldStart(VALUE_FIELD);
      value.getValues().forEach(stringValue -> {
        // The checked IOException can't escape the forEach lambda, so a failed element is logged
        // and the loop goes on with the next.
        try {
          jsonGenerator.writeString(stringValue);
        } catch (IOException e) {
          MuleCorePlugin.logError("Unable to serialize the Asset Metadata.");
        }
      });
      jsonGenerator.writeEndArray();
    } else {
      jsonGenerator.writeStringField(VALUE_FIELD, value.getFirstValue());
    }
    jsonGenerator.writeEndObject();
  }

}
