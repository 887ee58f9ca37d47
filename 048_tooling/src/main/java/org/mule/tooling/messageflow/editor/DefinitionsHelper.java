/*
 * Static registries shared by every caller: a set of id and category pairs to skip, and a
 * bidirectional map between connector ids and endpoint ids. It also has two keyword matchers that
 * check a palette-style filter string against a list of keywords.
 */
package org.mule.tooling.messageflow.editor;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.module.Keyword;

public class DefinitionsHelper {

  private static Set<String> definitionsToSkip = new HashSet<String>();
  /**
   * As a BiMap, each endpoint id maps back to exactly one connector. In Guava, putting a value
   * already bound to another key throws IllegalArgumentException.
   */
  private static BiMap<String, String> connectorsAlternatives = HashBiMap.create();

  public static void addDefinitionToSkip(String id, String category) {
    definitionsToSkip.add(combine(id, category));
  }

  private static String combine(String id, String category) {
    // For example, "a" and "b" give "a:b".
    return id + ":" + category;
  }

  public static boolean hasEndpointAlternative(String connectorId) {
    return connectorsAlternatives.containsKey(connectorId);
  }

  public static String getEndpointAlternative(String connectorId) {
    return connectorsAlternatives.get(connectorId);
  }

  public static String getMessageProcessorAlternative(String connectorId) {
    // Reverse lookup from an endpoint id to its connector id; null when the id is not registered.
    return connectorsAlternatives.inverse().get(connectorId);
  }

  public static void addAlternativeForConnector(String connectorId, String endpointId) {
    connectorsAlternatives.put(connectorId, endpointId);
  }

  public static boolean hasKeywords(List<Keyword> keywords, String filterString) {
    if (keywords != null) {
      for (Keyword keyword : keywords) {
        // A filter that is empty, contains a space, or is one character long never matches, so the
        // result is false. The check sits inside the loop, so it only matters when the list has
        // keywords.
        if (StringUtils.isEmpty(filterString) || filterString.contains(" ") || filterString.length() <= 1) {
          continue;
        }
        // Only the filter is lowercased. The filter "Jso" matches the keyword "json" but not
        // "JSON".
        if (keyword.getKeyword().startsWith(filterString.toLowerCase())) {
          return true;
        }
      }
    }
    return false;
  }

  public static int getKeywordWeight(List<Keyword> keywords, String filterString) {
    if ( keywords != null ) {
      for (Keyword keyword : keywords) {
        if ( StringUtils.isEmpty(filterString) || filterString.contains(" ") || filterString.length() <= 1 ) {
          continue;
        }
        if ( keyword.getKeyword().startsWith(filterString.toLowerCase()) ) {
          // Gives the weight of the first matching keyword in list order, or 0 when none match or
          // the filter is rejected.
          return keyword.getWeight();
        }
      }
    }
    return 0;
  }
  
}
