// Stand-in for outside code: org.mule.tooling.client.api.value.Value, with the members its callers use.
package org.mule.tooling.client.api.value;

import java.io.Serializable;
import java.util.Set;

/** One value a provider offers: its id, how it reads, the key part it belongs to and the values of the next part. */
public class Value implements Serializable {

  private final String id;
  private final String displayName;
  private final String partName;
  private final Set<Value> childs;

  public Value(String id, String displayName, String partName, Set<Value> childs) {
    this.id = id;
    this.displayName = displayName;
    this.partName = partName;
    this.childs = childs;
  }

  public String getId() {
    return id;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getPartName() {
    return partName;
  }

  public Set<Value> getChilds() {
    return childs;
  }
}
