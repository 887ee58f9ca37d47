/*
 * Ranks validation messages with an integer code per level and maps codes back to levels, with
 * OTHER for any code that matches no level.
 */
package org.mule.tooling.core.validation;

public enum Severity {

  NONE(0), INFO(1), WARNING(2), ERROR(4), OTHER(-1);

  private int code;

  private Severity(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Scans the values in declaration order. For example, 3 matches no level and yields OTHER, and
   * so does -1, which is OTHER's own code.
   */
  public static Severity fromCode(int code) {
    for (Severity severity : Severity.values()) {
      if (severity.code == code) {
        return severity;
      }
    }
    return OTHER;
  }
}
