// Stand-in for outside code: the runtime's cluster module API (only the members the parts call).
package com.garletia.mule.runtime.module.cluster.api;

import com.garletia.mule.runtime.module.cluster.api.notification.ClusterMembershipListener;
import com.garletia.mule.runtime.module.cluster.api.notification.PrimaryClusterNodeListener;

public interface ClusterCoreExtension {

  ClusteringTicket getClusteringTicket();

  void putClusteringTicket(ClusteringTicket ticket);

  void removeClusteringTicket();

  ClusterMemberInfo getClusterMemberInfo();

  void registerPrimaryNodeListener(PrimaryClusterNodeListener listener);

  String registerClusterMembershipListener(ClusterMembershipListener listener);

  void unregisterClusterMembershipListener(String registrationId);
}
