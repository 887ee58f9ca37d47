// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common;

import java.util.ArrayList;
import java.util.List;

/** A runtime version such as "3.6.0" or "3.8.1-SNAPSHOT" (the suffix after the numbers is ignored). */
public class MuleVersion {

  private final List<Integer> numbers = new ArrayList<>();

  public MuleVersion(String version) {
    String plain = version.trim().split("[^0-9.]", 2)[0];
    for (String part : plain.split("\\.")) {
      if (!part.isEmpty()) {
        numbers.add(Integer.valueOf(part));
      }
    }
    if (numbers.isEmpty()) {
      throw new IllegalArgumentException("Invalid version: " + version);
    }
  }

  /** Whether this version is the given one or newer; missing parts count as 0. */
  public boolean atLeast(String version) {
    MuleVersion other = new MuleVersion(version);
    for (int i = 0; i < Math.max(numbers.size(), other.numbers.size()); i++) {
      int mine = i < numbers.size() ? numbers.get(i) : 0;
      int theirs = i < other.numbers.size() ? other.numbers.get(i) : 0;
      if (mine != theirs) {
        return mine > theirs;
      }
    }
    return true;
  }
}
