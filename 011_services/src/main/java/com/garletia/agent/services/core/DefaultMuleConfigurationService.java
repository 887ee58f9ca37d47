/*
 * Edits the wrapper.conf of a given folder as a list of lines. Each call reads the whole file,
 * adds, replaces or removes the matching wrapper.java.additional -D entries, and writes every line
 * back. Both public methods synchronize on the singleton, so two edits in this JVM never
 * interleave their read and write. Lines that are not -D entries keep their text and position.
 */
package com.garletia.agent.services.core;

import com.garletia.agent.services.MuleConfigurationService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Singleton;

/**
 * Keeps JVM properties as wrapper.java.additional.N=-Dname=value lines of wrapper.conf in the given
 * folder; a property already there is replaced in place.
 */
@Singleton
public class DefaultMuleConfigurationService implements MuleConfigurationService {

  private static final String WRAPPER_CONF = "wrapper.conf";
  /**
   * Group 1 is the entry's index, group 2 the property name up to its first '=', and group 3 the
   * value. The optional '=' lets a bare -Dname entry match with an empty value.
   */
  private static final Pattern ADDITIONAL = Pattern.compile("^wrapper\\.java\\.additional\\.(\\d+)=-D([^=]+)=?(.*)$");

  @Override
  public synchronized void addWrapperJavaAdditionalProperties(File confFolder, Map<String, String> properties)
      throws IOException {
    List<String> lines = read(confFolder);
    // New entries are numbered above the highest index already in the file, starting at 1: with
    // entries 2 and 7 present, the first new property becomes 8.
    int next = 1;
    for (String line : lines) {
      Matcher matcher = ADDITIONAL.matcher(line);
      if (matcher.matches()) {
        next = Math.max(next, Integer.parseInt(matcher.group(1)) + 1);
      }
    }
    for (Map.Entry<String, String> property : properties.entrySet()) {
      int index = indexOf(lines, property.getKey());
      if (index >= 0) {
        Matcher matcher = ADDITIONAL.matcher(lines.get(index));
        // matches() must run again before group(1) can be read. The line is known to match because
        // indexOf found it, and the replaced entry keeps its old index.
        matcher.matches();
        lines.set(index, line(matcher.group(1), property.getKey(), property.getValue()));
      } else {
        // next++ gives each new property within one call its own number.
        lines.add(line(String.valueOf(next++), property.getKey(), property.getValue()));
      }
    }
    write(confFolder, lines);
  }

  @Override
  public synchronized void removeWrapperJavaAdditionalProperties(File confFolder, Map<String, String> properties)
      throws IOException {
    List<String> lines = read(confFolder);
    // Only the map's keys matter here. indexOf removes just the first line with each name, and the
    // remaining entries keep their indexes, so gaps can appear.
    for (String name : properties.keySet()) {
      int index = indexOf(lines, name);
      if (index >= 0) {
        lines.remove(index);
      }
    }
    write(confFolder, lines);
  }

  private static String line(String index, String name, String value) {
    return "wrapper.java.additional." + index + "=-D" + name + "=" + value;
  }

  private static int indexOf(List<String> lines, String name) {
    for (int i = 0; i < lines.size(); i++) {
      Matcher matcher = ADDITIONAL.matcher(lines.get(i));
      if (matcher.matches() && matcher.group(2).equals(name)) {
        return i;
      }
    }
    return -1;
  }

  private static List<String> read(File confFolder) throws IOException {
    Path file = confFolder.toPath().resolve(WRAPPER_CONF);
    // A missing file reads as empty, so add creates the file, and remove writes an empty one.
    return Files.exists(file) ? new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8)) : new ArrayList<>();
  }

  private static void write(File confFolder, List<String> lines) throws IOException {
    // The folder is created first so that the write works even when the folder does not exist yet.
    Files.createDirectories(confFolder.toPath());
    Files.write(confFolder.toPath().resolve(WRAPPER_CONF), lines, StandardCharsets.UTF_8);
  }
}
