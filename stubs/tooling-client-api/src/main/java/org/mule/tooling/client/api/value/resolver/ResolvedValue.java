// Stand-in for outside code: org.mule.tooling.client.api.value.resolver.ResolvedValue, with the members its callers use.
package org.mule.tooling.client.api.value.resolver;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

/** One value a parameter can take: its id, the name to show, the key part it fills and its child values. */
public class ResolvedValue implements Serializable {

  private final String id;
  private final String displayName;
  private final String partName;
  private final Set<ResolvedValue> childs;

  public ResolvedValue(String id, String displayName, String partName, Set<ResolvedValue> childs) {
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

  public Set<ResolvedValue> getChilds() {
    return childs;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ResolvedValue && Objects.equals(id, ((ResolvedValue) other).id)
        && Objects.equals(partName, ((ResolvedValue) other).partName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, partName);
  }
}
