// Stand-in for outside code: org.mule.tooling.client.api.extension.model.StereotypeModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

/**
 * A stereotype NAMESPACE:TYPE with the stereotype it specializes. A stereotype is of a kind (source, processor,
 * flow, module config) when it or one of its ancestors is that kind's stereotype in the MULE namespace.
 */
public class StereotypeModel implements Comparable<StereotypeModel>, Serializable {

  private static final long serialVersionUID = 1L;
  private static final String MULE = "MULE";

  private final String type;
  private final String namespace;
  private final StereotypeModel parent;

  public StereotypeModel(String type, String namespace, StereotypeModel parent) {
    this.type = type;
    this.namespace = namespace;
    this.parent = parent;
  }

  public String getType() {
    return type;
  }

  public String getNamespace() {
    return namespace;
  }

  public Optional<StereotypeModel> getParent() {
    return Optional.ofNullable(parent);
  }

  public boolean isSource() {
    return isOrSpecializes("SOURCE");
  }

  public boolean isProcessor() {
    return isOrSpecializes("PROCESSOR");
  }

  public boolean isFlow() {
    return isOrSpecializes("FLOW");
  }

  public boolean isModuleConfig() {
    return isOrSpecializes("MODULE_CONFIG");
  }

  private boolean isOrSpecializes(String muleType) {
    for (StereotypeModel s = this; s != null; s = s.parent) {
      if (MULE.equals(s.namespace) && muleType.equals(s.type)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int compareTo(StereotypeModel o) {
    return Comparator.comparing(StereotypeModel::getNamespace, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
        .thenComparing(StereotypeModel::getType, Comparator.nullsFirst(Comparator.<String>naturalOrder())).compare(this, o);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof StereotypeModel && Objects.equals(type, ((StereotypeModel) o).type)
        && Objects.equals(namespace, ((StereotypeModel) o).namespace);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, namespace);
  }

  @Override
  public String toString() {
    return namespace + ":" + type;
  }
}
