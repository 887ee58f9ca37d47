/*
 * Supplies Aether with synchronization contexts by forwarding to a Takari locking factory built
 * around the registered FileManager. initService has to run first: it looks up the FileManager,
 * stops if none is registered, and stores the delegate. newInstance then uses that delegate for
 * every session and shared or exclusive request.
 */
package org.mule.tooling.client.aether.concurrency;

import io.takari.filemanager.FileManager;

import java.util.Objects;

import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.SyncContext;
import org.eclipse.aether.impl.SyncContextFactory;
import org.eclipse.aether.spi.locator.Service;
import org.eclipse.aether.spi.locator.ServiceLocator;

public class LockingSyncContextFactory implements SyncContextFactory, Service {

  private io.takari.aether.concurrency.LockingSyncContextFactory lockingSyncContextFactory;

  @Override
  public void initService(ServiceLocator serviceLocator) {
    FileManager fileManager = serviceLocator.getService(FileManager.class);
    Objects.requireNonNull(fileManager, String.format("%s has to be registered in ServiceLocator", FileManager.class.getName()));
    lockingSyncContextFactory = new io.takari.aether.concurrency.LockingSyncContextFactory(fileManager);
  }

  @Override
  public SyncContext newInstance(RepositorySystemSession session, boolean shared) {
    return lockingSyncContextFactory.newInstance(session, shared);
  }

}
