/*
 * Reads a JSON array of key/value objects into a list of asset metadata configurations, the
 * inverse of the matching serializer.
 */
package org.mule.tooling.maven.ui.editors;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AssetMetadataEditorConfigurationDeserializer
    extends JsonDeserializer<List<AssetMetadataEditorConfiguration>> {

  @Override
  public List<AssetMetadataEditorConfiguration> deserialize(JsonParser p, DeserializationContext ctxt)
      throws IOException, JsonProcessingException {
    List<AssetMetadataEditorConfiguration> result = new ArrayList<>();
    // Expects the whole token to be an array, and each element must carry key and value fields.
    ArrayNode node = p.getCodec().readTree(p);
    node.forEach(objectNode -> {
      JsonNode key = objectNode.get("key");
      JsonNode value = objectNode.get("value");

      // Arrays become list configurations and anything else becomes a single text value. For
      // example, [{"key":"a","value":["x","y"]},{"key":"b","value":3}] yields a list config a
      // holding x and y, and a single config b holding "3".
      if (value.isArray()) {
        List<String> elements = new ArrayList<>();
        value.elements().forEachRemaining(element -> elements.add(element.asText()));
        result.add(new AssetMetadataEditorConfiguration(key.asText(), elements));
      } else {
        result.add(new AssetMetadataEditorConfiguration(key.asText(), value.asText()));
      }

    });

    return result;
  }


}
