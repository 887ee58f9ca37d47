// Stand-in for outside code: the runtime's cluster module API (only the members the parts call).
package com.garletia.mule.runtime.module.cluster.api;

public interface ClusterMemberInfo {

  String getUuid();

  String getHostAddress();

  int getPort();

  boolean isPrimary();
}
