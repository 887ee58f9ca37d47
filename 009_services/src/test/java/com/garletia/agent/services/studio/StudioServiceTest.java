/*
 * Builds a StudioService through Guice with a lambda as its action service that only records
 * actions. It configures the service with the property names the studio uses, then plays the
 * studio by holding the studio lock itself. UUID names keep the lock files unique in the shared
 * temporary folder.
 */
package com.garletia.agent.services.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.configuration.AgentConfigurer;
import com.garletia.agent.domain.action.ServerAction;
import com.garletia.agent.services.ActionService;
import com.google.inject.Guice;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * Configured as the studio configures it, the studio service holds the runtime's lock while it runs and asks
 * for the runtime's shutdown once the studio's lock is free, not before.
 */
class StudioServiceTest {

  @Test
  void holdsTheRuntimesLockAndShutsTheRuntimeDownOnceTheStudioIsGone() throws Exception {
    String studioLockName = "studio-" + UUID.randomUUID();
    String muleLockName = "mule-" + UUID.randomUUID();
    List<ServerAction> performed = new CopyOnWriteArrayList<>();
    // ActionService has a single method, so a method reference can stand for it and record each
    // action it is given.
    ActionService actions = performed::add;
    StudioService service = Guice.createInjector(binder -> binder.bind(ActionService.class).toInstance(actions))
        .getInstance(StudioService.class);
    Properties configured = new Properties();
    configured.setProperty("mule.agent.studio.service.studioCheckerEnabled", "true");
    configured.setProperty("mule.agent.studio.service.studioLockFileName", studioLockName);
    configured.setProperty("mule.agent.studio.service.muleLockFileName", muleLockName);
    new AgentConfigurer(configured).configure(service);

    // The studio lock is taken before start, so every check the service makes finds it held.
    try (FileChannel studio = open(studioLockName); FileLock studioLock = studio.lock()) {
      service.start();
      try (FileChannel mule = open(muleLockName)) {
        // This JVM already holds the runtime lock through the service, so tryLock throws instead
        // of returning null. This proves the service took the lock.
        assertThrows(OverlappingFileLockException.class, mule::tryLock);
      }
      // 1500 ms covers three checks at the 500 ms interval, all made while the studio lock is
      // held, and none may ask for a shutdown.
      Thread.sleep(1500);
      assertTrue(performed.isEmpty());
    }
    // Once the studio lock is released, waits up to 50 times 100 ms, that is 5 seconds, for the
    // checker.
    for (int i = 0; i < 50 && performed.isEmpty(); i++) {
      Thread.sleep(100);
    }
    service.stop();

    // Exactly one action is expected, because the checker shuts itself down when it asks for the
    // first shutdown.
    assertEquals(1, performed.size());
    assertEquals(ServerAction.ActionType.SHUTDOWN, performed.get(0).getActionType());
    // A non-null lock shows that stop released the runtime's lock.
    try (FileChannel mule = open(muleLockName); FileLock free = mule.tryLock()) {
      assertTrue(free != null);
    }
  }

  private static FileChannel open(String name) throws Exception {
    Path file = Paths.get(System.getProperty("java.io.tmpdir"), name);
    file.toFile().deleteOnExit();
    return FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
  }
}
