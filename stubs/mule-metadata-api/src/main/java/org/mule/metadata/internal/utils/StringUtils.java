// Stand-in for outside code: org.mule.metadata.internal.utils.StringUtils, with the members its callers use.
package org.mule.metadata.internal.utils;

public final class StringUtils {

  private StringUtils() {}

  public static boolean isNotEmpty(String value) {
    return value != null && !value.isEmpty();
  }
}
