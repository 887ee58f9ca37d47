// Stand-in for outside code: JSON form of a component's resolved metadata types.
package org.mule.runtime.extension.api.persistence.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.extension.api.persistence.JsonSupport;

public class ComponentMetadataTypesDescriptorResultJsonSerializer {

  private final Gson gson;

  /**
   * typesWithClass is ignored in this stub: JsonSupport always tags metadata values with their
   * class. In the extension API the flag decides whether type classes are written.
   */
  public ComponentMetadataTypesDescriptorResultJsonSerializer(boolean prettyPrint, boolean typesWithClass) {
    this.gson = JsonSupport.gson(prettyPrint);
  }

  public String serialize(MetadataResult<ComponentMetadataTypesDescriptor> result) {
    JsonObject json = new JsonObject();
    if (result.isSuccess() && result.get() != null) {
      ComponentMetadataTypesDescriptor descriptor = result.get();
      JsonObject input = new JsonObject();
      descriptor.getInputMetadata().forEach((name, type) -> input.add(name, gson.toJsonTree(type, MetadataType.class)));
      json.add("input", input);
      descriptor.getOutputMetadata().ifPresent(t -> json.add("output", gson.toJsonTree(t, MetadataType.class)));
      descriptor.getOutputAttributesMetadata()
          .ifPresent(t -> json.add("outputAttributes", gson.toJsonTree(t, MetadataType.class)));
    }
    JsonArray failures = new JsonArray();
    result.getFailure().ifPresent(failures::add);
    json.add("failures", failures);
    return gson.toJson(json);
  }

  public MetadataResult<ComponentMetadataTypesDescriptor> deserialize(String content) {
    JsonObject json = JsonParser.parseString(content).getAsJsonObject();
    if (json.has("failures") && json.getAsJsonArray("failures").size() > 0) {
      JsonElement failure = json.getAsJsonArray("failures").get(0);
      return MetadataResult.failure(failure.isJsonPrimitive() ? failure.getAsString() : failure.toString());
    }
    Map<String, MetadataType> input = new LinkedHashMap<>();
    if (json.has("input")) {
      json.getAsJsonObject("input").entrySet().forEach(e -> input.put(e.getKey(), gson.fromJson(e.getValue(), MetadataType.class)));
    }
    return MetadataResult.success(new ComponentMetadataTypesDescriptor(input, type(json, "output"), type(json, "outputAttributes")));
  }

  private MetadataType type(JsonObject json, String name) {
    return json.has(name) ? gson.fromJson(json.get(name), MetadataType.class) : null;
  }
}
