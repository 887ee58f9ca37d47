// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;

/**
 * The model of a JSON schema: "object" gives a map of its "properties" (with their "description"), "array" a list
 * of its "items", "enum" a fixed list, and the other types their simple type ("date" and "date-time" formats of a
 * string give dates). A "$ref" to the schema's own "definitions" is followed.
 */
public class JSONSchemaMetadataModelFactory {

  private JsonObject root;

  public MetaDataModel buildModel(String schema) {
    root = JsonParser.parseString(schema).getAsJsonObject();
    return model(root, "root", 0);
  }

  private MetaDataModel model(JsonObject schema, String name, int depth) {
    if (schema.has("$ref") && depth < 32) {
      JsonObject target = resolve(schema.get("$ref").getAsString());
      return target == null ? new DefaultUnknownMetaDataModel() : model(target, name, depth + 1);
    }
    if (schema.has("enum")) {
      JsonArray values = schema.getAsJsonArray("enum");
      String[] texts = new String[values.size()];
      for (int i = 0; i < texts.length; i++) {
        texts[i] = values.get(i).isJsonNull() ? null : values.get(i).getAsString();
      }
      return new DefaultEnumMetaDataModel(texts);
    }
    String type = type(schema);
    switch (type) {
      case "object":
        List<MetaDataField> fields = new ArrayList<>();
        if (schema.has("properties")) {
          for (Map.Entry<String, JsonElement> entry : schema.getAsJsonObject("properties").entrySet()) {
            JsonObject property = entry.getValue().getAsJsonObject();
            List<MetaDataFieldProperty> properties = new ArrayList<>();
            if (property.has("description")) {
              properties.add(new DescriptionMetaDataProperty(property.get("description").getAsString()));
            }
            fields.add(new DefaultMetaDataField(entry.getKey(), model(property, entry.getKey(), depth + 1), properties));
          }
        }
        return new DefaultDefinedMapMetaDataModel(fields, schema.has("title") ? schema.get("title").getAsString() : name);
      case "array":
        JsonElement items = schema.get("items");
        return new DefaultListMetaDataModel(items != null && items.isJsonObject()
            ? model(items.getAsJsonObject(), name, depth + 1) : new DefaultUnknownMetaDataModel());
      case "string":
        String format = schema.has("format") ? schema.get("format").getAsString() : "";
        return new DefaultSimpleMetaDataModel("date-time".equals(format) ? DataType.DATE_TIME
            : "date".equals(format) ? DataType.DATE : DataType.STRING);
      case "integer":
        return new DefaultSimpleMetaDataModel(DataType.INTEGER);
      case "number":
        return new DefaultSimpleMetaDataModel(DataType.NUMBER);
      case "boolean":
        return new DefaultSimpleMetaDataModel(DataType.BOOLEAN);
      default:
        return new DefaultUnknownMetaDataModel();
    }
  }

  /** The schema's declared type: the first non-null one of a list; "object" when it only has properties. */
  private static String type(JsonObject schema) {
    JsonElement type = schema.get("type");
    if (type == null) {
      return schema.has("properties") ? "object" : "";
    }
    if (type.isJsonArray()) {
      for (JsonElement each : type.getAsJsonArray()) {
        if (!"null".equals(each.getAsString())) {
          return each.getAsString();
        }
      }
      return "";
    }
    return type.getAsString();
  }

  /** "#/definitions/Name" (or any "#/a/b" path) inside this schema; null when it points elsewhere. */
  private JsonObject resolve(String ref) {
    if (!ref.startsWith("#")) {
      return null;
    }
    JsonElement current = root;
    for (String part : ref.substring(1).split("/")) {
      if (part.isEmpty()) {
        continue;
      }
      if (!current.isJsonObject() || !current.getAsJsonObject().has(part)) {
        return null;
      }
      current = current.getAsJsonObject().get(part);
    }
    return current.isJsonObject() ? current.getAsJsonObject() : null;
  }
}
