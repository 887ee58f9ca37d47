package org.mule.tooling.client.test.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Sets a list of system properties and later puts back the values they had before (clearing those that had none).
 */
public class SystemPropertiesManager {

  private final List<ImmutablePair<String, String>> properties;
  private final Map<String, String> previousValues = new LinkedHashMap<>();

  public SystemPropertiesManager(List<ImmutablePair<String, String>> properties) {
    this.properties = properties;
  }

  public void set() {
    for (ImmutablePair<String, String> property : properties) {
      String previous = System.setProperty(property.getKey(), property.getValue());
      // A key listed twice keeps the value it had before the first set.
      previousValues.putIfAbsent(property.getKey(), previous);
    }
  }

  public void unset() {
    previousValues.forEach((key, previous) -> {
      if (previous == null) {
        System.clearProperty(key);
      } else {
        System.setProperty(key, previous);
      }
    });
    previousValues.clear();
  }
}
