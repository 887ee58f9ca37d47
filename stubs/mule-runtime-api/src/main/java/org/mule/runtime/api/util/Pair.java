// Stand-in for outside code: org.mule.runtime.api.util.Pair, with the members its callers use.
package org.mule.runtime.api.util;

public class Pair<F, S> {

  private final F first;
  private final S second;

  public Pair(F first, S second) {
    this.first = first;
    this.second = second;
  }

  public F getFirst() {
    return first;
  }

  public S getSecond() {
    return second;
  }
}
