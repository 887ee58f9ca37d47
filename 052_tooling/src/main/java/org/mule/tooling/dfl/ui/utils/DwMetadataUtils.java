/*
 * Builds typed reader and writer option maps for a DataWeave metadata type, plus two small
 * helpers. Both map builders read the model's raw string reader properties through
 * MetadataTypeHelper and ask the module that WeaveUIModuleManager finds for its option
 * definitions. They keep only the definitions whose key has a raw value, and convert that value to
 * the definition's declared type.
 */
package org.mule.tooling.dfl.ui.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.weave.engine.ModuleOption;

/**
 * Contains util methods to manage data weave metadata.
 */
public class DwMetadataUtils {

  public static final String DEFAULT_ENCODING = "UTF-8";
  public static final String ENCODING_OPTION = "encoding";

  /**
   * @param metadataType metadata type
   * @return true if the data type is POJO
   */
  public static boolean isPojo(MetadataType metadataType) {
    // True only for an ObjectType whose metadata format is Java; any other type, including null,
    // gives false.
    if (metadataType instanceof ObjectType && MetadataFormat.JAVA.equals(metadataType.getMetadataFormat()))
      return true;
    return false;
  }

  /**
   * Widens an Optional of a subtype to an Optional of T; a null input is treated as empty rather
   * than throwing.
   */
  public static <T> Optional<T> fromOptional(Optional<? extends T> input) {
    if (input != null && input.isPresent()) {
      return Optional.of(input.get());
    } else {
      return Optional.empty();
    }
  }

  /**
   * The writer option definitions decide which keys appear, but the values come from the model's
   * reader properties. Example: a Boolean definition "indent" with raw value "true" yields indent
   * -> Boolean.TRUE; a key with no raw value is skipped.
   */
  public static Map<String, Object> getWriterProperties(MetadataType model) {
    Map<String, Object> writerProperties = new HashMap<>();
    final Map<String, String> readerProperties = MetadataTypeHelper.getReaderProperties(model);
    final Map<String, ModuleOption> writerPropertiesDefinition = WeaveUIModuleManager.getModuleByMetaDataModel(model)
        .getWriterProperties(model);
    for (Map.Entry<String, ModuleOption> entry : writerPropertiesDefinition.entrySet()) {
      final String key = entry.getKey();
      if (readerProperties.containsKey(key)) {
        String value = readerProperties.get(key);
        final ModuleOption writerOption = entry.getValue();
        if (writerOption.getType() == "String") {
          writerProperties.put(key, value);
        } else {
          if (writerOption.getType() == "Boolean") {
            writerProperties.put(key, Boolean.parseBoolean(value));
          } else if (writerOption.getType() == "Number") {
            // A value that is not a decimal integer makes parseInt throw NumberFormatException,
            // which leaves this method.
            writerProperties.put(key, Integer.parseInt(value));
          } else {
            // For any other type only the encoding option is kept, and it gets UTF-8 whatever the
            // raw value was.
            if (ENCODING_OPTION.equals(writerOption.getName())) {
              writerProperties.put(ENCODING_OPTION, DEFAULT_ENCODING);
            }
          }
        }
      }
    }
    return writerProperties;
  }

  /**
   * Same conversion as getWriterProperties, but the allowed keys and their types come from the
   * module's reader option definitions.
   */
  public static Map<String, Object> getReaderProperties(MetadataType model) {
    Map<String, Object> result = new HashMap<>();
    final Map<String, String> readerProperties = MetadataTypeHelper.getReaderProperties(model);
    final Map<String, ModuleOption> readerPropertiesDefinition = WeaveUIModuleManager.getModuleByMetaDataModel(model)
        .getReaderProperties(model);
    for (Map.Entry<String, ModuleOption> entry : readerPropertiesDefinition.entrySet()) {
      final String key = entry.getKey();

      if (readerProperties.containsKey(key)) {
        String value = readerProperties.get(key);
        ModuleOption readerOption = entry.getValue();
        if (readerOption.getType() == "String") {
          result.put(key, value);
        } else if (readerOption.getType() == "Boolean") {
          result.put(key, Boolean.parseBoolean(value));
        } else if (readerOption.getType() == "Number") {
          result.put(key, Integer.parseInt(value));
        } else {
          if (ENCODING_OPTION.equals(readerOption.getName())) {
            result.put(ENCODING_OPTION, DEFAULT_ENCODING);
          }
        }
      }

    }
    return result;
  }

}
