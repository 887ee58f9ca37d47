package com.garletia.agent.domain.cluster;

/**
 * Whether a node joined or left the cluster.
 */
public enum ClusterMembershipChangeAction {
  ADDED, REMOVED
}
