/*
 * Records every ClusterMembershipChangeNotification it receives in a static list and always
 * reports itself enabled. Its Provider binds it as an internal handler for that message type
 * through bindInternalHandler. The TypeLiteral keeps the generic handler type, which a plain class
 * literal would lose to erasure.
 */
package com.garletia.agent.services.clustering;

import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.domain.cluster.ClusterMembershipChangeNotification;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.google.inject.Binder;
import com.google.inject.TypeLiteral;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A handler of membership changes that keeps them, contributed to the agent by its own provider.
 */
public class MembershipChangeRecorder implements InternalMessageHandler<ClusterMembershipChangeNotification> {

  /**
   * A copy-on-write list, so reading it while handle adds to it needs no locking.
   */
  static final List<ClusterMembershipChangeNotification> CHANGES = new CopyOnWriteArrayList<>();

  @Override
  public boolean handle(ClusterMembershipChangeNotification message) {
    return CHANGES.add(message);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  public static class Provider extends BaseModuleProvider {

    @Override
    protected void configureModule(Binder binder) {
      bindInternalHandler(binder, MembershipChangeRecorder.class,
                          new TypeLiteral<InternalMessageHandler<ClusterMembershipChangeNotification>>() {});
    }
  }
}
