// Stand-in for outside code: org.mule.runtime.api.util.collection.Collectors, with the members its callers use.
package org.mule.runtime.api.util.collection;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collector;

/** Collectors of the runtime. */
public final class Collectors {

  private Collectors() {}

  public static <T> Collector<T, ?, List<T>> toImmutableList() {
    return java.util.stream.Collectors.collectingAndThen(java.util.stream.Collectors.toList(), Collections::unmodifiableList);
  }
}
