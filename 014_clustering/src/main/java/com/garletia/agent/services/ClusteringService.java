/*
 * A contract for joining and leaving a cluster, checking whether this runtime is clustered, and
 * reading its membership and current members.
 */
package com.garletia.agent.services;

import com.garletia.agent.domain.cluster.ClusterMember;
import com.garletia.agent.domain.cluster.ClusterMembership;
import java.util.List;

/**
 * The contract of the agent service implemented by AgentClusteringService.
 */
public interface ClusteringService {

  void addToCluster(ClusterMembership clusterMembership);

  void removeFromCluster();

  boolean isClustered();

  ClusterMembership getClusterMembership();

  List<ClusterMember> getCurrentClusterMembers();
}
