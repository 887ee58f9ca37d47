/*
 * Static helpers that find or remove a PropertyCollectionMap in a map whose keys begin with a
 * collection id built from a name.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Map;
import java.util.Set;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class PersistenceTransformerUtils {
  
  /**
   * Removes only the first key, in the map's iteration order, that starts with the id for name.
   * Returning right after the remove means the loop never goes on over the key set it just
   * changed. Nothing happens when no key matches.
   */
  public static void deleteCollection(Map<String, PropertyCollectionMap> value, String name) {
    Set<String> keys = value.keySet();
    String id  = PropertiesUtils.createCollectionId(name);
    for (String key : keys) {
      if (key.startsWith(id)) {
        value.remove(key);
        return;
      }
    }
  }
  
  /**
   * Matching is by prefix, so any key that begins with the id counts. Returns null when no key
   * does.
   */
  public static PropertyCollectionMap findCollection(Map<String, PropertyCollectionMap> value, String searchedName) {
    Set<String> keys = value.keySet();
    String searchedId  = PropertiesUtils.createCollectionId(searchedName);
    for (String key : keys) {
      if (key.startsWith(searchedId)) {
        return value.get(key);
      }
    }
    return null;
  }
  
  
  public static String generatePropertyMapNameFor(String id, String name) {
    return PropertiesUtils.createCollectionIdWithSuffix(id, name);
  }

}
