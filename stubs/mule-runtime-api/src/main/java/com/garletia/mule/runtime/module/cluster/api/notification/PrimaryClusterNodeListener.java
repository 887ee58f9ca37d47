// Stand-in for outside code: the runtime's cluster module API (only the members the parts call).
package com.garletia.mule.runtime.module.cluster.api.notification;

public interface PrimaryClusterNodeListener {

  void onNotification();
}
