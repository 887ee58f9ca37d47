/*
 * Maps a Mule runtime version to the tooling client version to resolve. The system property is
 * consulted first, then the properties file found through the given class loader, and when neither
 * has an entry the runtime version is returned unchanged.
 */
package org.mule.tooling.client.bootstrap.internal;

import static java.lang.System.getProperty;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.mule.tooling.client.api.exception.ToolingException;

public class VersionResolver {

  /**
   * This is the name of the file that contains the mapping of runtime version to tooling versions.
   */
  public static final String TOOLING_VERSION_MAPPING_FILE = "mule-tooling-version.properties";
  /**
   * System property whose value is a comma separated list of runtime:tooling pairs, parsed by
   * getToolingMappings.
   */
  public static final String TOOLING_VERSION_PROPERTY = "mule.tolling.version";
  public static final String TOOLING_VERSION_PROPERTY_SEPARATOR = ",";
  public static final String TOOLING_VERSION_PROPERTY_MAPPING_SEPARATOR = ":";

  /**
   * Read the map from mule runtime version <-> tooling version from system properties.<br>
   * Format is: 4.3.0:1.3.0.1,4.2.2:1.2.1.0,...
   *
   * @return the map
   */
  private static Map<String, String> getToolingMappings(String property) {
    // A null property yields an empty map, so mapToolingVersion falls through to the properties
    // file.
    Map<String, String> map = new HashMap<>();
    if (null == property) {
      return map;
    }
    for (String version : property.split(TOOLING_VERSION_PROPERTY_SEPARATOR)) {
      String[] sep = version.split(TOOLING_VERSION_PROPERTY_MAPPING_SEPARATOR);
      String muleVersion = sep[0];
      String mapedToolingVersion = sep[1];
      map.put(muleVersion, mapedToolingVersion);
    }
    return map;
  }

  public static String mapToolingVersion(ClassLoader classLoader, String runtimeVersion) {
    Map<String, String> toolingMappings = getToolingMappings(getProperty(TOOLING_VERSION_PROPERTY));
    if (toolingMappings.containsKey(runtimeVersion)) {
      return toolingMappings.get(runtimeVersion);
    }
    Properties properties = new Properties();
    // A missing resource means no file mapping, so the runtime version is returned as it is.
    try (InputStream resourceAsStream = classLoader.getResourceAsStream(TOOLING_VERSION_MAPPING_FILE);) {
      if (resourceAsStream == null) {
        return runtimeVersion;
      }
      properties.load(resourceAsStream);
      String mappedVersion = (String) properties.get(runtimeVersion);
      if (mappedVersion != null) {
        return mappedVersion;
      }
      return runtimeVersion;
    } catch (IOException e) {
      // Only a failure while reading the file raises an error; an absent file or an absent key
      // does not.
      throw new ToolingException("Error while reading file " + TOOLING_VERSION_MAPPING_FILE, e);
    }
  }

}
