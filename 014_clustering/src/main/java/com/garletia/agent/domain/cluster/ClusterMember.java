/*
 * An immutable value that holds a node's uuid, host address and port. equals and hashCode both use
 * all three fields and accept a null uuid or host through Objects. Two instances built from the
 * same values therefore compare equal, which the clustering test's list comparison relies on.
 */
package com.garletia.agent.domain.cluster;

import java.util.Objects;

/**
 * A node of the cluster this runtime belongs to.
 */
public class ClusterMember {

  private final String uuid;
  private final String hostAddress;
  private final int port;

  public ClusterMember(String uuid, String hostAddress, int port) {
    this.uuid = uuid;
    this.hostAddress = hostAddress;
    this.port = port;
  }

  public String getUuid() {
    return uuid;
  }

  public String getHostAddress() {
    return hostAddress;
  }

  public int getPort() {
    return port;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ClusterMember)) {
      return false;
    }
    ClusterMember other = (ClusterMember) o;
    return port == other.port && Objects.equals(uuid, other.uuid) && Objects.equals(hostAddress, other.hostAddress);
  }

  @Override
  public int hashCode() {
    return Objects.hash(uuid, hostAddress, port);
  }
}
