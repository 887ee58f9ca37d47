/*
 * Extends ExpirableKey with a nullable previous value and keeps the parent's ordering, which
 * compares stored values only.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence;

import java.util.Objects;

public class ExpirableKeyWithPrev extends ExpirableKey {

  private static final long serialVersionUID = -8767699897690099620L;

  private final Long prev;

  public ExpirableKeyWithPrev(long utcTimestamp, long storedValue, Long prev) {
    super(utcTimestamp, storedValue);
    this.prev = prev;
  }

  public Long getPrev() {
    return prev;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass rather than instanceof means an ExpirableKey and an ExpirableKeyWithPrev
    // never equal each other, even with a matching timestamp and value.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ExpirableKeyWithPrev that = (ExpirableKeyWithPrev) o;
    return Objects.equals(prev, that.prev) && super.equals(that);
  }

  @Override
  public int hashCode() {
    // Mixes prev, which may be null, with the parent hash, so keys that differ only in prev
    // usually hash differently.
    return Objects.hash(prev, super.hashCode());
  }

  @Override
  public String toString() {
    return String.format("ExpirableKeyWithPrev{'createdTimestamp' = %s, 'storedValue' = %s, 'prev' = %s}",
                         super.getCreatedTimestamp(), super.getStoredValue(), prev);
  }
}
