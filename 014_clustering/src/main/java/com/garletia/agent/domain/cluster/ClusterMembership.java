/*
 * Holds the cluster id, node number, uuid, multicast and primary flags, host address, the IPs of
 * the nodes to join and the clustering port. Only the full constructor sets these fields; the
 * empty constructor leaves them null, 0 or false. clusteringPort is a boxed Integer so it can be
 * absent, as in the test that passes null for it. toString shows only the cluster id and node
 * number.
 */
package com.garletia.agent.domain.cluster;

import java.util.List;

/**
 * How this runtime takes part in a cluster: what is asked to join one, and what is reported once in it.
 */
public class ClusterMembership {

  private String clusterId;
  private int nodeNumber;
  private String uuid;
  private boolean multicastEnabled;
  private boolean primary;
  private String hostAddress;
  private List<String> nodeIPs;
  private Integer clusteringPort;

  public ClusterMembership() {}

  public ClusterMembership(String clusterId, int nodeNumber, String uuid, boolean multicastEnabled, boolean primary,
                           String hostAddress, List<String> nodeIPs, Integer clusteringPort) {
    this.clusterId = clusterId;
    this.nodeNumber = nodeNumber;
    this.uuid = uuid;
    this.multicastEnabled = multicastEnabled;
    this.primary = primary;
    this.hostAddress = hostAddress;
    this.nodeIPs = nodeIPs;
    this.clusteringPort = clusteringPort;
  }

  public String getClusterId() {
    return clusterId;
  }

  public int getNodeNumber() {
    return nodeNumber;
  }

  public String getUuid() {
    return uuid;
  }

  public boolean isMulticastEnabled() {
    return multicastEnabled;
  }

  public boolean isPrimary() {
    return primary;
  }

  public String getHostAddress() {
    return hostAddress;
  }

  public List<String> getNodeIPs() {
    return nodeIPs;
  }

  public Integer getClusteringPort() {
    return clusteringPort;
  }

  @Override
  public String toString() {
    return "ClusterMembership{clusterId=" + clusterId + ", nodeNumber=" + nodeNumber + "}";
  }
}
