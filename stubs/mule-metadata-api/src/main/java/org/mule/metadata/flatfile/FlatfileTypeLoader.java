// Stand-in for outside code: org.mule.metadata.flatfile.FlatfileTypeLoader, with the members its callers use.
package org.mule.metadata.flatfile;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.MetadataFormats;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the type of a structure or segment of a flat-file schema (.ffd YAML: `form`, then one record `id`, `name`,
 * `values`, or lists of `segments` and `structures`). A structure's `data` refers to segments (`idRef`) and groups
 * (`groupId`, `items`); a segment's `values` are elements (`name`, `type`, `length`) or groups of values. The
 * type's format is the schema's form; a repeated item (`count` other than 1) is an array; unused items are left out.
 */
public class FlatfileTypeLoader implements TypeLoader {

  public static final MetadataFormat FLAT_FILE = MetadataFormats.FLAT_FILE;
  public static final MetadataFormat FIXED_WIDTH = MetadataFormats.FIXED_WIDTH;
  public static final MetadataFormat COPYBOOK = MetadataFormats.COPYBOOK;

  private final String schemaPath;

  public FlatfileTypeLoader(String schemaPath) {
    this.schemaPath = schemaPath;
  }

  @Override
  public Optional<MetadataType> load(String typeIdentifier) {
    Map<String, Object> root;
    try (Reader reader = Files.newBufferedReader(Paths.get(schemaPath), StandardCharsets.UTF_8)) {
      root = new Yaml().load(reader);
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot read flat file schema " + schemaPath, e);
    }
    if (root == null) {
      return Optional.empty();
    }
    BaseTypeBuilder builder = BaseTypeBuilder.create(format(String.valueOf(root.get("form"))));
    Map<String, Map<String, Object>> segments = new HashMap<>();
    if (root.get("id") != null) {
      segments.put(String.valueOf(root.get("id")), root);
    }
    for (Map<String, Object> segment : maps(root, "segments")) {
      segments.put(String.valueOf(segment.get("id")), segment);
    }
    for (Map<String, Object> structure : maps(root, "structures")) {
      if (typeIdentifier.equals(String.valueOf(structure.get("id")))) {
        ObjectTypeBuilder type = builder.objectType().id(typeIdentifier)
            .with(new SchemaConstructAnnotation(SchemaConstructAnnotation.SchemaConstruct.STRUCTURE));
        addItems(builder, type, maps(structure, "data"), segments);
        return Optional.of(type.build());
      }
    }
    Map<String, Object> segment = segments.get(typeIdentifier);
    if (segment == null) {
      return Optional.empty();
    }
    ObjectTypeBuilder type = builder.objectType().id(typeIdentifier)
        .with(new SchemaConstructAnnotation(SchemaConstructAnnotation.SchemaConstruct.SEGMENT));
    addValues(builder, type, maps(segment, "values"));
    return Optional.of(type.build());
  }

  private static MetadataFormat format(String form) {
    switch (form.toUpperCase()) {
      case "FIXEDWIDTH":
        return FIXED_WIDTH;
      case "COPYBOOK":
        return COPYBOOK;
      case "FLATFILE":
        return FLAT_FILE;
      default:
        throw new IllegalArgumentException("Unknown flat file schema form " + form);
    }
  }

  private void addItems(BaseTypeBuilder builder, ObjectTypeBuilder type, List<Map<String, Object>> items,
                        Map<String, Map<String, Object>> segments) {
    for (Map<String, Object> item : items) {
      if (unused(item)) {
        continue;
      }
      ObjectTypeBuilder nested = builder.objectType();
      String key;
      if (item.get("idRef") != null) {
        key = String.valueOf(item.get("idRef"));
        Map<String, Object> segment = segments.get(key);
        if (segment == null) {
          throw new IllegalArgumentException("Unknown segment " + key + " in " + schemaPath);
        }
        addValues(builder, nested, maps(segment, "values"));
      } else {
        key = String.valueOf(item.get("groupId"));
        addItems(builder, nested, maps(item, "items"), segments);
      }
      field(type, key, item, nested.build());
    }
  }

  private void addValues(BaseTypeBuilder builder, ObjectTypeBuilder type, List<Map<String, Object>> values) {
    for (Map<String, Object> value : values) {
      if (unused(value)) {
        continue;
      }
      String key = String.valueOf(value.get("name"));
      if (value.get("values") != null) {
        ObjectTypeBuilder group = builder.objectType();
        addValues(builder, group, maps(value, "values"));
        field(type, key, value, group.build());
      } else {
        ObjectFieldTypeBuilder field = field(type, key, value, simpleType(builder, String.valueOf(value.get("type"))));
        if (value.get("length") != null) {
          Map<String, Object> format = value.get("format") instanceof Map ? maps(value, "format").get(0) : Collections.emptyMap();
          field.with(new FieldFormatAnnotation(Integer.valueOf(String.valueOf(value.get("length"))))
              .withAlign(format.get("justification") == null ? null : String.valueOf(format.get("justification"))));
        }
      }
    }
  }

  private static MetadataType simpleType(BaseTypeBuilder builder, String type) {
    switch (type) {
      case "Integer":
      case "Binary":
        return builder.numberType().integer().build();
      case "Decimal":
      case "Packed":
        return builder.numberType().id("double").build();
      case "Boolean":
        return builder.booleanType().build();
      case "Date":
        return builder.dateType().build();
      case "DateTime":
      case "Time":
        return builder.dateTimeType().build();
      case "String":
      case "Zoned":
        return builder.stringType().build();
      default:
        throw new IllegalArgumentException("Unknown flat file type " + type);
    }
  }

  private static ObjectFieldTypeBuilder field(ObjectTypeBuilder type, String key, Map<String, Object> item,
                                              MetadataType value) {
    ObjectFieldTypeBuilder field = type.addField().key(key);
    Object count = item.get("count");
    if (count == null || "1".equals(String.valueOf(count))) {
      field.value(value);
    } else {
      field.value().arrayType().of(value);
    }
    return field;
  }

  private static boolean unused(Map<String, Object> item) {
    Object usage = item.get("usage");
    return usage != null && ("U".equals(String.valueOf(usage)) || "I".equals(String.valueOf(usage)));
  }

  @SuppressWarnings("unchecked")
  private static List<Map<String, Object>> maps(Map<String, Object> map, String key) {
    Object value = map.get(key);
    if (value instanceof List) {
      return (List<Map<String, Object>>) value;
    }
    return value instanceof Map ? Collections.singletonList((Map<String, Object>) value) : Collections.emptyList();
  }
}
