/*
 * Turns a plug-in file into the text of its schema, read as UTF-8, using SchemaGetterUtils to find
 * the schema file. An empty result means no schema file was found, and an I/O failure is rethrown
 * unchecked.
 */
package org.mule.tooling.client.internal;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.mule.tooling.client.internal.utils.SchemaGetterUtils;

/**
 * Reads the schema that a plug-in's jar maps in its schema mapping properties (the Spring module's), if it has one.
 */
public class DefaultSchemaService implements InternalSchemaService {

  private final SchemaGetterUtils schemaGetterUtils;

  public DefaultSchemaService(SchemaGetterUtils schemaGetterUtils) {
    this.schemaGetterUtils = schemaGetterUtils;
  }

  @Override
  public Optional<String> getSchema(File plugin) {
    try {
      // IOException from either finding or reading the file ends in the same unchecked wrapper,
      // which names the plug-in.
      Optional<File> schemaFile = schemaGetterUtils.getSchemaFile(plugin);
      if (!schemaFile.isPresent()) {
        return Optional.empty();
      }
      return Optional.of(FileUtils.readFileToString(schemaFile.get(), UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException("Error while reading the schema of plug-in " + plugin, e);
    }
  }
}
