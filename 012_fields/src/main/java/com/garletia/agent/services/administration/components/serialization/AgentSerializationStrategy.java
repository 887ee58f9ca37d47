/*
 * Keeps one key in a Java properties file by loading the whole file (if it exists), changing that
 * one entry and writing every entry back. replace is synchronized on the instance, so two calls
 * through the same strategy cannot interleave their read and write. A null value removes the key.
 * A String is stored as it is, so x is written as x and not as "x". Any other value is stored as
 * its Gson JSON.
 */
package com.garletia.agent.services.administration.components.serialization;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Writes a field's value, as JSON, under its key ("component.field") in the agent's configuration file,
 * where the agent reads it at its next start.
 */
public class AgentSerializationStrategy implements ComponentSerializationStrategy {

  private static final Gson GSON = new Gson();

  private final File configurationFile;
  private final String key;

  public AgentSerializationStrategy(File configurationFile, String key) {
    this.configurationFile = configurationFile;
    this.key = key;
  }

  @Override
  public synchronized void replace(Object value) {
    Properties properties = new Properties();
    try {
      if (configurationFile.isFile()) {
        try (InputStream in = Files.newInputStream(configurationFile.toPath())) {
          properties.load(in);
        }
      }
      if (value == null) {
        properties.remove(key);
      } else {
        properties.setProperty(key, value instanceof String ? (String) value : GSON.toJson(value));
      }
      // Opening the output stream empties the file, so the entries loaded above are what keeps the
      // other keys.
      try (OutputStream out = Files.newOutputStream(configurationFile.toPath())) {
        properties.store(out, null);
      }
    } catch (IOException e) {
      throw new UncheckedIOException("Could not write " + configurationFile.getName(), e);
    }
  }
}
