/*
 * Converts a JSON schema resource into a Mule metadata type on every call, with no caching. load
 * opens the resource relative to this class's package unless the path starts with a slash. It
 * parses the resource with org.json and passes the root object to toType, which recurses through
 * items and properties. Only the type keyword drives the mapping. Anything other than string,
 * number, integer, boolean or array becomes an object, and that includes a missing type.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;

/**
 * Reads a JSON schema from the classpath into a type: objects with their properties, arrays as
 * repeated fields, and the simple types.
 */
public final class JsonSchemaTypeLoader {

  private JsonSchemaTypeLoader() {
  }

  public static MetadataType load(String schemaPath) throws MetadataResolvingException {
    try (InputStream in = JsonSchemaTypeLoader.class.getResourceAsStream(schemaPath)) {
      // getResourceAsStream returns null for a missing resource instead of throwing, so that case
      // is reported here.
      if (in == null) {
        throw new MetadataResolvingException("No JSON schema at " + schemaPath, FailureCode.RESOURCE_UNAVAILABLE);
      }
      // Malformed JSON throws org.json's unchecked JSONException, which the IOException handler
      // does not catch.
      return toType(new JSONObject(new JSONTokener(in)));
    } catch (IOException e) {
      throw new MetadataResolvingException("Unable to read " + schemaPath, FailureCode.RESOURCE_UNAVAILABLE, e);
    }
  }

  private static MetadataType toType(JSONObject schema) {
    Object type = schema.opt("type");
    // A type list uses its first entry, so ["string","null"] reads as string. A missing type
    // becomes the text "null" and falls to the object branch.
    String kind = type instanceof JSONArray ? ((JSONArray) type).optString(0) : String.valueOf(type);
    BaseTypeBuilder builder = BaseTypeBuilder.create(MetadataFormat.JSON);
    switch (kind) {
      case "string":
        return builder.stringType().build();
      case "number":
      case "integer":
        return builder.numberType().build();
      case "boolean":
        return builder.booleanType().build();
      case "array":
        ObjectTypeBuilder holder = builder.objectType();
        JSONObject items = schema.optJSONObject("items");
        // A top-level array becomes an object with one repeated field named items. For example,
        // {"type":"array","items":{"type":"string"}} gives items as a repeated string.
        holder.addField().key("items").repeated(true).value(items != null ? toType(items) : anyObject());
        return holder.build();
      default:
        ObjectTypeBuilder object = builder.objectType();
        JSONObject properties = schema.optJSONObject("properties");
        if (properties != null) {
          for (String name : properties.keySet()) {
            JSONObject property = properties.getJSONObject(name);
            // Only the plain string "array" marks a property repeated. A list such as
            // ["array","null"] goes to toType instead, which makes it an items wrapper object.
            boolean repeated = "array".equals(property.opt("type"));
            JSONObject valueSchema = repeated && property.optJSONObject("items") != null ? property.getJSONObject("items") : property;
            // A repeated property without an items object gets an empty object as its element
            // type. With {"type":"array","items":{"type":"integer"}} the field is a repeated
            // number.
            object.addField().key(name).repeated(repeated).value(repeated && valueSchema == property ? anyObject() : toType(valueSchema));
          }
        }
        return object.build();
    }
  }

  private static MetadataType anyObject() {
    return BaseTypeBuilder.create(MetadataFormat.JSON).objectType().build();
  }
}
