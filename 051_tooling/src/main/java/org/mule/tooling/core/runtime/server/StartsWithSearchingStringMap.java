/*
 * Loads a Properties object into the inherited string map and builds the key list from the map's
 * keys.
 */
package org.mule.tooling.core.runtime.server;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.mule.tooling.core.utils.StartsWithSearchingMap;

public class StartsWithSearchingStringMap extends StartsWithSearchingMap<String> {
  
  /**
   * Built from an empty Properties, so it holds no entries.
   */
  public static final StartsWithSearchingStringMap EMPTY = new StartsWithSearchingStringMap(new Properties());
  
  public StartsWithSearchingStringMap(Properties properties) {
    initialize(properties);
  }
  
  private void initialize(Properties properties) {
    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
      // Keys and values are cast to String, so a non-String entry throws ClassCastException.
      treeMap.put((String) entry.getKey(), (String) entry.getValue());
    }
    Set<String> keySet = treeMap.keySet();
    // The key list is built only after every entry is stored, so it holds all keys.
    orderedKeyList = new ArrayList<String>(keySet);
  }
}
