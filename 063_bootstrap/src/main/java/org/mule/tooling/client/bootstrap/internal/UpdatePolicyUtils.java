/*
 * Converts an update policy into a refresh interval in minutes. "daily" gives 1440, "always" gives
 * 0, "interval:X" gives X, and null or any other value gives Integer.MAX_VALUE.
 */
package org.mule.tooling.client.bootstrap.internal;

import static java.lang.String.format;

import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.bootstrap.api.UpdatePolicy;

public final class UpdatePolicyUtils {

  private UpdatePolicyUtils() {}

  public static long toMinutes(UpdatePolicy updatePolicy) {
    String policy = updatePolicy != null ? updatePolicy.getUpdatePolicy() : null;
    if ("daily".equals(policy)) {
      return 1440;
    } else if ("always".equals(policy)) {
      return 0;
    } else if (policy != null && policy.startsWith("interval")) {
      return getMinutes(policy);
    }

    return Integer.MAX_VALUE;
  }

  private static int getMinutes(String policy) {
    try {
      // Skips "interval" and one separator character, so "interval:30" yields 30. Input such as
      // "interval" alone or "interval:abc" fails here and is reported as a ToolingException.
      String s = policy.substring("interval".length() + 1);
      int minutes = Integer.valueOf(s);
      return minutes;
    } catch (RuntimeException e) {
      throw new ToolingException(format("Invalid update policy interval, pattern supported is: '%s', value was: '%s' where X is minutes",
                                        "interval:X", policy));
    }
  }
}
