package org.mule.tooling.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class SetHelper {

  /**
   * An unmodifiable set of the given elements, in their order; repeated elements are kept once.
   */
  @SafeVarargs
  public static <T> Set<T> setOf(T... elements) {
    return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
  }
}
