package org.mule.tooling.extension.api;

/**
 * Turns parameter and group names into element names and captions.
 */
public final class NameUtils {

  private NameUtils() {}

  /**
   * "maxRetries" and "Max Retries" give "max-retries".
   */
  public static String hyphenize(String name) {
    return name.replaceAll("([a-z0-9])([A-Z])", "$1-$2").replaceAll("\\s+", "-").toLowerCase();
  }

  /**
   * The singular of an English plural: "entries" gives "entry", "addresses" "address", "headers" "header"; a word
   * that does not end in s is kept.
   */
  public static String singularize(String word) {
    if (word.endsWith("ies") && word.length() > 3) {
      return word.substring(0, word.length() - 3) + "y";
    }
    if (word.endsWith("sses") || word.endsWith("xes") || word.endsWith("ches") || word.endsWith("shes")) {
      return word.substring(0, word.length() - 2);
    }
    if (word.endsWith("s") && !word.endsWith("ss")) {
      return word.substring(0, word.length() - 1);
    }
    return word;
  }
}
