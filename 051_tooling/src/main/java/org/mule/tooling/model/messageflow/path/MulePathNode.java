package org.mule.tooling.model.messageflow.path;

import java.util.Objects;

/**
 * One step of a path inside a flow: the flow it belongs to and its marker (e.g. a child index).
 */
public class MulePathNode {

  private final String flowName;
  private final String marker;

  public MulePathNode(String flowName, String marker) {
    this.flowName = flowName;
    this.marker = marker;
  }

  public String getFlowName() {
    return flowName;
  }

  public String getMarker() {
    return marker;
  }

  /**
   * The child index the marker gives, or -1 for a marker that is not one (a "route", "processors"...).
   */
  public int getIndex() {
    try {
      return Integer.parseInt(marker);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof MulePathNode)) {
      return false;
    }
    MulePathNode other = (MulePathNode) obj;
    return Objects.equals(flowName, other.flowName) && Objects.equals(marker, other.marker);
  }

  @Override
  public int hashCode() {
    return Objects.hash(flowName, marker);
  }

  @Override
  public String toString() {
    return marker;
  }
}
