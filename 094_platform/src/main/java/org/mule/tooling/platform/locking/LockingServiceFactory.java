/*
 * Supplies LockingService to the platform component mechanism, giving the LockingService class as
 * its service interface and building a new LockingService on each createServiceImplementation
 * call.
 */
package org.mule.tooling.platform.locking;

import org.mule.tooling.platform.component.IPlatformComponentFactory;

public class LockingServiceFactory implements IPlatformComponentFactory<LockingService> {

  @Override
  public Class<LockingService> getServiceInterface() {
    return LockingService.class;
  }

  @Override
  public LockingService createServiceImplementation() {
    return new LockingService();
  }
}
