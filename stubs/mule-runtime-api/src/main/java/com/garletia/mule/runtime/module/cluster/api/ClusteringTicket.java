// Stand-in for outside code: the runtime's cluster module API (only the members the parts call).
package com.garletia.mule.runtime.module.cluster.api;

/**
 * What a node needs to join a cluster, kept by the runtime until it restarts.
 */
public class ClusteringTicket {

  private final String clusterId;
  private final int nodeNumber;
  private final int quorumSize;
  private final String nodeIPs;
  private final String multicastAddress;
  private final boolean multicastEnabled;
  private final Integer tcpInboundPort;

  public ClusteringTicket(String clusterId, int nodeNumber, int quorumSize, String nodeIPs, String multicastAddress,
                          boolean multicastEnabled) {
    this(clusterId, nodeNumber, quorumSize, nodeIPs, multicastAddress, multicastEnabled, null);
  }

  public ClusteringTicket(String clusterId, int nodeNumber, int quorumSize, String nodeIPs, String multicastAddress,
                          boolean multicastEnabled, Integer tcpInboundPort) {
    this.clusterId = clusterId;
    this.nodeNumber = nodeNumber;
    this.quorumSize = quorumSize;
    this.nodeIPs = nodeIPs;
    this.multicastAddress = multicastAddress;
    this.multicastEnabled = multicastEnabled;
    this.tcpInboundPort = tcpInboundPort;
  }

  public String getClusterId() {
    return clusterId;
  }

  public int getNodeNumber() {
    return nodeNumber;
  }

  public int getQuorumSize() {
    return quorumSize;
  }

  public String getNodeIPs() {
    return nodeIPs;
  }

  public String getMulticastAddress() {
    return multicastAddress;
  }

  public boolean isMulticastEnabled() {
    return multicastEnabled;
  }

  public Integer getTcpInboundPort() {
    return tcpInboundPort;
  }
}
