/*
 * Tests LockingService.call, which runs a callable under a read or write lock named by an ILock
 * for a project. The first test holds a read lock on a background thread. It shows that a second
 * read and a write on another lock name go straight through, while a write on the same name waits
 * until the reader finishes. The second test shows that a callable's exception reaches the caller
 * and the lock is free afterwards. Two latches put the threads in order.
 */
package org.mule.tooling.platform.locking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mule.tooling.platform.locking.LockingService.LockType;

class LockingServiceTest {

  private final LockingService service = new LockingService();
  private final IProject project = mock(IProject.class);
  /**
   * ILock written as a lambda whose single method returns the name "pom"; a lock with another name
   * is built the same way.
   */
  private final ILock pom = () -> "pom";
  /**
   * Runs the reader, or the write that follows a failure; it is shut down after each test so a
   * blocked call cannot outlive the test.
   */
  private final ExecutorService other = Executors.newSingleThreadExecutor();

  @AfterEach
  void shutdown() {
    other.shutdownNow();
  }

  @Test
  void readersShareTheLockAndAWriterWaitsForThem() throws Exception {
    // reading opens once the reader holds its lock; release keeps the lock held until the writer
    // has been seen to block.
    CountDownLatch reading = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    Future<String> reader = other.submit(() -> service.call(project, pom, () -> {
      reading.countDown();
      release.await();
      return "read";
    }, LockType.READ));
    assertTrue(reading.await(5, TimeUnit.SECONDS));

    // Runs on the test thread while the reader still holds the lock, so read locks must be shared.
    // A write under a different lock name must not wait either.
    assertEquals("shared", service.call(project, pom, () -> "shared", LockType.READ));
    assertEquals("other key", service.call(project, () -> "settings", () -> "other key", LockType.WRITE));
    ExecutorService writerThread = Executors.newSingleThreadExecutor();
    try {
      Future<String> writer = writerThread.submit(() -> service.call(project, pom, () -> "written", LockType.WRITE));
      // The writer must still be waiting after 300 ms. Once release lets the reader return, both
      // futures complete.
      assertThrows(TimeoutException.class, () -> writer.get(300, TimeUnit.MILLISECONDS));
      release.countDown();
      assertEquals("read", reader.get(5, TimeUnit.SECONDS));
      assertEquals("written", writer.get(5, TimeUnit.SECONDS));
    } finally {
      writerThread.shutdownNow();
    }
  }

  @Test
  void aFailingCallerReleasesTheLock() throws Exception {
    assertThrows(IllegalStateException.class, () -> service.call(project, pom, () -> {
      throw new IllegalStateException("broken");
    }, LockType.WRITE));

    // Taken on another thread, so the result does not depend on the test thread re-entering a lock
    // it might still hold.
    Future<Boolean> afterwards = other.submit(() -> service.call(project, pom, () -> true, LockType.WRITE));
    assertTrue(afterwards.get(5, TimeUnit.SECONDS));
    assertFalse(afterwards.isCancelled());
  }
}
