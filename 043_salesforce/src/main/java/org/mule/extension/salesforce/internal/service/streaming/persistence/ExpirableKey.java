/*
 * Serializable, immutable pair of a creation timestamp and a stored long value. Equality and
 * hashing use both fields, but ordering uses only the stored value, so keys (5, 100) and (9, 100)
 * compare as equal in order while equals returns false.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ExpirableKey implements Comparable<ExpirableKey>, Serializable {

  private static final long serialVersionUID = 1332430308349688141L;

  private final long createdTimestamp;
  private final long storedValue;

  public ExpirableKey(long utcTimestamp, long storedValue) {
    this.createdTimestamp = utcTimestamp;
    this.storedValue = storedValue;
  }

  public long getCreatedTimestamp() {
    return createdTimestamp;
  }

  /**
   * Returns the primitive field boxed as a Long, so the result is never null.
   */
  public Long getStoredValue() {
    return storedValue;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ExpirableKey that = (ExpirableKey) o;
    return createdTimestamp == that.createdTimestamp &&
        storedValue == that.storedValue;
  }

  @Override
  public int hashCode() {
    return Objects.hash(createdTimestamp, storedValue);
  }

  @Override
  public int compareTo(@NotNull ExpirableKey o) {
    // Long.compare avoids the overflow a subtraction could cause with extreme values.
    return Long.compare(storedValue, o.storedValue);
  }

  @Override
  public String toString() {
    return "ExpirableKey{'createdTimestamp' = " + createdTimestamp + ", 'storedValue' = " + storedValue + "}";
  }
}
