package org.mule.tooling.client.internal.util;

/**
 * Argument checks of the tooling client.
 */
public final class Preconditions {

  private Preconditions() {}

  /** Fails with a {@link NullPointerException} carrying the message when the value is null. */
  public static <T> T checkNotNull(T value, String message) {
    if (value == null) {
      throw new NullPointerException(message);
    }
    return value;
  }
}
