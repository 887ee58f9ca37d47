/*
 * Parses scope and visibility strings into enum constants, matching case-insensitively and falling
 * back to UNKNOWN when nothing matches.
 */
package org.mule.tooling.core;

public enum Scope {
  DEFAULT("default"), UNKNOWN("unknown");

  private final String scopeValue;

  Scope(String scopeValue) {
    this.scopeValue = scopeValue;
  }

  public String getValue() {
    return this.scopeValue;
  }

  /**
   * Null input gives UNKNOWN, since equalsIgnoreCase(null) is false. Example: "Default" gives
   * DEFAULT, and "unknown" also gives UNKNOWN.
   */
  public static Scope parse(String stringValue) {
    for (Scope scopeValue : Scope.values()) {
      if (scopeValue.getValue().equalsIgnoreCase(stringValue)) {
        return scopeValue;
      }
    }
    return UNKNOWN;
  }

  public enum Visibility {
    GLOBAL("global"), LOCAL("local"), UNKNOWN("unknown");

    private final String visibilityValue;

    Visibility(String visibilityValue) {
      this.visibilityValue = visibilityValue;
    }

    public String getValue() {
      return this.visibilityValue;
    }

    /**
     * Alias of parse with identical results; for example "GLOBAL" gives GLOBAL and "shared" gives
     * UNKNOWN.
     */
    public static Visibility fromString(String stringValue) {
      return parse(stringValue);
    }

    public static Visibility parse(String stringValue) {
      for (Visibility visibilityValue : Visibility.values()) {
        if (visibilityValue.getValue().equalsIgnoreCase(stringValue)) {
          return visibilityValue;
        }
      }
      return UNKNOWN;
    }
  }
}
