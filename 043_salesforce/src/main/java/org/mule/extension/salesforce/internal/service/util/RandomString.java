/*
 * Produces random strings of the length fixed at construction, drawing each character from 36
 * symbols with the supplied Random.
 */
package org.mule.extension.salesforce.internal.service.util;

import java.util.Random;

/**
 * Random strings of a fixed length over upper-case letters and digits.
 */
public class RandomString {

  private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

  private final Random random;
  /**
   * Reused on every call, so calls on one instance must not overlap; new String copies it, so
   * returned strings never change.
   */
  private final char[] buffer;

  public RandomString(int length, Random random) {
    if (length < 1) {
      throw new IllegalArgumentException("length must be positive");
    }
    this.random = random;
    this.buffer = new char[length];
  }

  public String nextString() {
    for (int i = 0; i < buffer.length; i++) {
      buffer[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
    }
    return new String(buffer);
  }
}
