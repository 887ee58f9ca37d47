// Stand-in for outside code: the runtime's cluster module API (only the members the parts call).
package com.garletia.mule.runtime.module.cluster.api.notification;

import com.garletia.mule.runtime.module.cluster.api.ClusterMemberInfo;

public class ClusterMembershipEvent {

  private final ClusterMemberInfo memberInfo;

  public ClusterMembershipEvent(ClusterMemberInfo memberInfo) {
    this.memberInfo = memberInfo;
  }

  public ClusterMemberInfo getMemberInfo() {
    return memberInfo;
  }
}
