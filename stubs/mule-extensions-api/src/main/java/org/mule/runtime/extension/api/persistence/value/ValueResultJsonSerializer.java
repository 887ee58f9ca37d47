// Stand-in for outside code: JSON form of a value provider's result.
package org.mule.runtime.extension.api.persistence.value;

import java.util.LinkedHashSet;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.mule.runtime.api.value.ResolvingFailure;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.extension.api.values.ValueBuilder;

public class ValueResultJsonSerializer {

  public String serialize(ValueResult result) {
    JsonObject json = new JsonObject();
    JsonArray values = new JsonArray();
    for (Value value : result.getValues()) {
      // Only id and display name are kept in this stub. Child values and part names of multi-level
      // values are lost on a round trip.
      JsonObject v = new JsonObject();
      v.addProperty("id", value.getId());
      v.addProperty("displayName", value.getDisplayName());
      values.add(v);
    }
    json.add("values", values);
    if (!result.isSuccess()) {
      json.addProperty("failure", result.getFailure().map(ResolvingFailure::getMessage).orElse(""));
    }
    return json.toString();
  }

  public ValueResult deserialize(String content) {
    JsonObject json = JsonParser.parseString(content).getAsJsonObject();
    if (json.has("failure") && !json.get("failure").isJsonNull()) {
      return ValueResult.resultFrom(json.get("failure").getAsString());
    }
    Set<Value> values = new LinkedHashSet<>();
    if (json.has("values")) {
      for (JsonElement e : json.getAsJsonArray("values")) {
        JsonObject v = e.getAsJsonObject();
        ValueBuilder builder = ValueBuilder.newValue(v.get("id").getAsString());
        if (v.has("displayName")) {
          builder.withDisplayName(v.get("displayName").getAsString());
        }
        values.add(builder.build());
      }
    }
    return ValueResult.resultFrom(values);
  }
}
