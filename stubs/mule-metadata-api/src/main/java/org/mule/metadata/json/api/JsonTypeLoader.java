// Stand-in for outside code: org.mule.metadata.json.api.JsonTypeLoader, with the members its callers use.
package org.mule.metadata.json.api;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * Metadata type of a JSON schema: "object" with its "properties", "array" with its "items", and the simple types.
 */
public class JsonTypeLoader {

  private final String schema;

  public JsonTypeLoader(String schema) {
    this.schema = schema;
  }

  /** A loader of the schema held in the given file, read as UTF-8. */
  public JsonTypeLoader(File schemaFile) {
    try {
      this.schema = new String(Files.readAllBytes(schemaFile.toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot read the schema " + schemaFile, e);
    }
  }

  /** The type of the schema's root; the identifier is not used, the schema has one root. */
  public Optional<MetadataType> load(String identifier) {
    Object root = new Parser(schema).value();
    if (!(root instanceof Map)) {
      return Optional.empty();
    }
    BaseTypeBuilder builder = new BaseTypeBuilder(MetadataFormat.JSON);
    fill(builder, (Map<?, ?>) root);
    return Optional.of(builder.build());
  }

  private static void fill(BaseTypeBuilder builder, Map<?, ?> schema) {
    Object type = schema.get("type");
    if (type instanceof List && !((List<?>) type).isEmpty()) {
      type = ((List<?>) type).get(0);
    }
    // Only the type, properties, required and items keywords are read in this stub, so a "$ref" or
    // a combinator with no type gives an any type, unlike the library's JSON loader, which follows
    // references.
    String kind = type == null ? (schema.containsKey("properties") ? "object" : "any") : String.valueOf(type);
    switch (kind) {
      case "object":
        ObjectTypeBuilder object = builder.objectType();
        Object properties = schema.get("properties");
        List<?> required = schema.get("required") instanceof List ? (List<?>) schema.get("required") : new ArrayList<>();
        if (properties instanceof Map) {
          for (Map.Entry<?, ?> property : ((Map<?, ?>) properties).entrySet()) {
            BaseTypeBuilder value = new BaseTypeBuilder(MetadataFormat.JSON);
            fill(value, property.getValue() instanceof Map ? (Map<?, ?>) property.getValue() : new LinkedHashMap<>());
            object.addField().key(String.valueOf(property.getKey())).required(required.contains(property.getKey()))
                .value(value);
          }
        }
        break;
      case "array":
        BaseTypeBuilder items = new BaseTypeBuilder(MetadataFormat.JSON);
        fill(items, schema.get("items") instanceof Map ? (Map<?, ?>) schema.get("items") : new LinkedHashMap<>());
        builder.arrayType().of(items);
        break;
      case "string":
        builder.stringType();
        break;
      case "number":
      case "integer":
        builder.numberType();
        break;
      case "boolean":
        builder.booleanType();
        break;
      case "null":
        builder.nullType();
        break;
      default:
        builder.anyType();
    }
  }

  /** A small JSON reader: objects become maps, arrays lists, and the rest strings, numbers, booleans or null. */
  private static final class Parser {

    private final String text;
    private int pos;

    Parser(String text) {
      this.text = text;
    }

    Object value() {
      skip();
      char c = text.charAt(pos);
      if (c == '{') {
        Map<String, Object> map = new LinkedHashMap<>();
        pos++;
        skip();
        if (text.charAt(pos) == '}') {
          pos++;
          return map;
        }
        do {
          skip();
          String key = string();
          skip();
          expect(':');
          map.put(key, value());
          skip();
        } while (text.charAt(pos++) == ',');
        return map;
      }
      if (c == '[') {
        List<Object> list = new ArrayList<>();
        pos++;
        skip();
        if (text.charAt(pos) == ']') {
          pos++;
          return list;
        }
        do {
          list.add(value());
          skip();
        } while (text.charAt(pos++) == ',');
        return list;
      }
      if (c == '"') {
        return string();
      }
      int start = pos;
      while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
        pos++;
      }
      String literal = text.substring(start, pos);
      switch (literal) {
        case "true":
          return Boolean.TRUE;
        case "false":
          return Boolean.FALSE;
        case "null":
          return null;
        default:
          return Double.valueOf(literal);
      }
    }

    private String string() {
      expect('"');
      StringBuilder sb = new StringBuilder();
      while (text.charAt(pos) != '"') {
        char c = text.charAt(pos++);
        if (c == '\\') {
          char escaped = text.charAt(pos++);
          if (escaped == 'u') {
            sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
            pos += 4;
          } else {
            sb.append(escaped == 'n' ? '\n' : escaped == 't' ? '\t' : escaped == 'r' ? '\r' : escaped == 'b' ? '\b'
                : escaped == 'f' ? '\f' : escaped);
          }
        } else {
          sb.append(c);
        }
      }
      pos++;
      return sb.toString();
    }

    private void expect(char c) {
      if (text.charAt(pos) != c) {
        throw new IllegalArgumentException("Expected '" + c + "' at " + pos + " of the schema");
      }
      pos++;
    }

    private void skip() {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
        pos++;
      }
    }
  }
}
