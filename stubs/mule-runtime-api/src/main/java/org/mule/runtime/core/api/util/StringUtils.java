// Stand-in for outside code: org.mule.runtime.core.api.util.StringUtils.
package org.mule.runtime.core.api.util;

public final class StringUtils {

  private StringUtils() {}

  public static boolean isBlank(String value) {
    return value == null || value.trim().isEmpty();
  }

  public static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }
}
