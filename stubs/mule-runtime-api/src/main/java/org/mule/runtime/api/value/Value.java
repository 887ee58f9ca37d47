// Stand-in for outside code: org.mule.runtime.api.value.Value, with the members its callers use.
package org.mule.runtime.api.value;

import java.util.Collections;
import java.util.Set;

public interface Value {

  String getId();

  String getDisplayName();

  /** The name of the key part this value belongs to, in a multi-level key. */
  default String getPartName() {
    return null;
  }

  /** The values of the next part of a multi-level key, under this one; a single-level value has none. */
  default Set<Value> getChilds() {
    return Collections.emptySet();
  }
}
