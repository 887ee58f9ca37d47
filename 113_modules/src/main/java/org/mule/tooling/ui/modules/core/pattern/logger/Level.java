/*
 * Enumerates the log levels a logger node can carry and converts between each level and its string
 * form. Lookups compare names case-insensitively, and UNKNOWN is the fallback that the list of
 * selectable levels leaves out.
 */
package org.mule.tooling.ui.modules.core.pattern.logger;

public enum Level {

  ERROR("ERROR"), WARN("WARN"), INFO("INFO"), DEBUG("DEBUG"), TRACE("TRACE"), UNKNOWN("UNKNOWN");

  private final String value;
  /**
   * Holds the five real level names from ERROR down to TRACE, without UNKNOWN; getLevelsArray
   * hands out this same array on every call.
   */
  private final static String[] levelsArray;

  static {
    levelsArray = new String[] { ERROR.getValue(), WARN.getValue(), INFO.getValue(), DEBUG.getValue(),
        TRACE.getValue() };
  }

  Level(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public static String[] getLevelsArray() {
    return levelsArray;
  }

  public static boolean isValidLevelString(String evaluatorLevel) {
    boolean retVal = false;
    for (Level eval : values()) {
      if (eval != UNKNOWN) {
        if (eval.getValue().equalsIgnoreCase(evaluatorLevel)) {
          retVal = true;
          break;
        }
      }
    }
    return retVal;
  }

  /**
   * Null or unmatched input yields UNKNOWN; for example "warn" gives WARN.
   */
  public static Level getLevelFromString(String stringLevel) {
    Level retVal = UNKNOWN;
    if (stringLevel != null) {
      for (Level evaluator : values()) {
        if (evaluator.getValue().equalsIgnoreCase(stringLevel)) {
          retVal = evaluator;
          break;
        }
      }
    }
    return retVal;
  }

}
