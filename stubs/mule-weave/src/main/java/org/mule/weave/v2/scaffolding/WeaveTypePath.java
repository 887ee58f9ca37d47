// Stand-in for outside code: org.mule.weave.v2.scaffolding.WeaveTypePath, with the members its callers use.
package org.mule.weave.v2.scaffolding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Where a type stands in the scaffolded structure: the field names (and {@code []} for items) from the root. */
public class WeaveTypePath {

  private final List<String> elements;

  public WeaveTypePath(List<String> elements) {
    this.elements = Collections.unmodifiableList(elements);
  }

  public List<String> elements() {
    return elements;
  }

  public WeaveTypePath child(String element) {
    List<String> child = new ArrayList<>(elements);
    child.add(element);
    return new WeaveTypePath(child);
  }
}
