// Stand-in for outside code: JSON form of a metadata keys resolution.
package org.mule.runtime.extension.api.persistence.metadata;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.MetadataKeysContainerBuilder;
import org.mule.runtime.api.metadata.resolving.MetadataResult;

public class MetadataKeysResultJsonSerializer {

  public String serialize(MetadataResult<MetadataKeysContainer> result) {
    JsonObject json = new JsonObject();
    JsonObject keys = new JsonObject();
    if (result.isSuccess() && result.get() != null) {
      for (Map.Entry<String, Set<MetadataKey>> category : result.get().getKeysByCategory().entrySet()) {
        JsonArray categoryKeys = new JsonArray();
        for (MetadataKey key : category.getValue()) {
          // Only each key's id and display name are kept in this stub. The extension API also
          // keeps a key's child keys and part name, so multi-level keys come back flat here.
          JsonObject k = new JsonObject();
          k.addProperty("id", key.getId());
          k.addProperty("displayName", key.getDisplayName());
          categoryKeys.add(k);
        }
        keys.add(category.getKey(), categoryKeys);
      }
    }
    json.add("keys", keys);
    JsonArray failures = new JsonArray();
    result.getFailure().ifPresent(failures::add);
    json.add("failures", failures);
    return json.toString();
  }

  public MetadataResult<MetadataKeysContainer> deserialize(String content) {
    JsonObject json = JsonParser.parseString(content).getAsJsonObject();
    if (json.has("failures") && json.getAsJsonArray("failures").size() > 0) {
      JsonElement failure = json.getAsJsonArray("failures").get(0);
      return MetadataResult.failure(failure.isJsonPrimitive() ? failure.getAsString() : failure.toString());
    }
    MetadataKeysContainerBuilder builder = MetadataKeysContainerBuilder.getInstance();
    JsonElement keys = json.get("keys");
    if (keys != null && keys.isJsonObject()) {
      for (Map.Entry<String, JsonElement> category : keys.getAsJsonObject().entrySet()) {
        Set<MetadataKey> categoryKeys = new LinkedHashSet<>();
        for (JsonElement e : category.getValue().getAsJsonArray()) {
          JsonObject k = e.getAsJsonObject();
          MetadataKeyBuilder key = MetadataKeyBuilder.newKey(k.get("id").getAsString());
          if (k.has("displayName")) {
            key.withDisplayName(k.get("displayName").getAsString());
          }
          categoryKeys.add(key.build());
        }
        builder.add(category.getKey(), categoryKeys);
      }
    }
    return MetadataResult.success(builder.build());
  }
}
