package com.garletia.agent.domain.cluster;

/**
 * Tells the handlers that a node joined or left the cluster.
 */
public class ClusterMembershipChangeNotification {

  private final ClusterMembershipChangeAction action;
  private final ClusterMember member;

  public ClusterMembershipChangeNotification(ClusterMembershipChangeAction action, ClusterMember member) {
    this.action = action;
    this.member = member;
  }

  public ClusterMembershipChangeAction getAction() {
    return action;
  }

  public ClusterMember getMember() {
    return member;
  }
}
