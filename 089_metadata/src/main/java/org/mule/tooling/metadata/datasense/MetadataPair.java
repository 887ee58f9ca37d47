/*
 * Generic mutable holder pairing an actual value of type L with an expected value of type R, where
 * either value can be replaced through its setter.
 */
package org.mule.tooling.metadata.datasense;

public class MetadataPair<L, R> {

  private L actual;
  private R expected;

  public MetadataPair(L actual, R expected) {
    this.actual = actual;
    this.expected = expected;
  }

  public L getActual() {
    return actual;
  }

  public void setActual(L actual) {
    this.actual = actual;
  }

  public R getExpected() {
    return expected;
  }

  public void setExpected(R expected) {
    this.expected = expected;
  }
}
