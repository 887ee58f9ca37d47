/*
 * Serialises work per project and per named lock. Each (IProject, ILock) pair maps lazily to one
 * ReentrantReadWriteLock, and call, run and schedule hold its read or write side around a caller's
 * Callable, LockRunnable or IJobFunction, releasing it in finally. call and run block the current
 * thread, while schedule waits for the lock inside a background Eclipse Job. wire drops a
 * project's locks when that project closes, and stop clears them all.
 */
package org.mule.tooling.platform.locking;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobFunction;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.platform.component.IPlatformComponent;
import org.mule.tooling.platform.component.PlatformComponentManager;
import org.mule.tooling.platform.events.DefaultProjectEventListener;
import org.mule.tooling.platform.events.ProjectEventManager;

public class LockingService implements IPlatformComponent {

  public enum LockType {
    WRITE, READ
  }

  public static LockingService getInstance() {
    return PlatformComponentManager.getPlatformComponent(LockingService.class).get();
  }

  /**
   * The outer key is the project and the inner key is the ILock. Both maps are concurrent and are
   * filled with computeIfAbsent, so concurrent first requests for the same pair get one lock
   * instance.
   */
  private ConcurrentHashMap<IProject, ConcurrentHashMap<ILock, ReentrantReadWriteLock>> locks = new ConcurrentHashMap<>();

  @Override
  public void wire() {
    ProjectEventManager.getInstance().addListener(new DefaultProjectEventListener() {

      @Override
      public void onProjectClosed(IProject project) {
        // Drops every lock of the closed project at once; getLock creates fresh ones on the next
        // request.
        locks.remove(project);
      }
    });
  }

  @Override
  public void start() {

  }

  @Override
  public void stop() {
    locks.clear();
  }

  /**
   * Returns caller's result while holding one side of the pair's lock. READ lets several readers
   * run together; any other lockType, including null, takes the exclusive write lock. Calls nest
   * on one thread, except that a read holder asking for WRITE on the same pair blocks forever,
   * because ReentrantReadWriteLock does not upgrade. An exception from caller propagates after the
   * unlock.
   */
  public <T> T call(IProject project, ILock lockName, Callable<T> caller, LockType lockType) throws Exception {

    ReentrantReadWriteLock lock = getLock(project, lockName);

    T value;
    try {
      if (lockType == LockType.READ) {
        lock.readLock().lock();
      } else {
        lock.writeLock().lock();
      }
      value = caller.call();
    } finally {
      // The same lockType test picks the side to release, so it matches the side taken above.
      if (lockType == LockType.READ) {
        lock.readLock().unlock();
      } else {
        lock.writeLock().unlock();
      }

    }
    return value;
  }

  private ReentrantReadWriteLock getLock(IProject project, ILock lockName) {
    // Creates the project's inner map and then its lock on first use. Later calls with an equal
    // project and ILock return that same lock.
    ConcurrentHashMap<ILock, ReentrantReadWriteLock> projectLocks = locks.computeIfAbsent(project, key -> new ConcurrentHashMap<>());
    ReentrantReadWriteLock lock = projectLocks.computeIfAbsent(lockName, key -> new ReentrantReadWriteLock());
    return lock;
  }

  /**
   * A no-result counterpart to Callable that may throw only CoreException, so run can declare
   * CoreException rather than Exception.
   */
  @FunctionalInterface
  public interface LockRunnable {

    void run() throws CoreException;
  }

  /**
   * Locks the same way as call but returns nothing. A CoreException from caller passes through
   * after the lock is released.
   */
  public void run(IProject project, ILock lockName, LockRunnable caller, LockType lockType) throws CoreException {
    ReentrantReadWriteLock lock = getLock(project, lockName);
    try {
      if (lockType == LockType.READ) {
        lock.readLock().lock();
      } else {
        lock.writeLock().lock();
      }
      caller.run();
    } finally {
      if (lockType == LockType.READ) {
        lock.readLock().unlock();
      } else {
        lock.writeLock().unlock();
      }

    }
  }

  /**
   * Returns as soon as the Job is queued. The lock is looked up and acquired on the job's thread,
   * so the waiting happens there, and the IStatus that caller returns becomes the job's result.
   */
  public void schedule(IProject project, ILock lockName, IJobFunction caller, LockType lockType, String jobName) {
    Job job = new Job(jobName) {

      protected IStatus run(IProgressMonitor monitor) {
        // The task name is built from the ILock's toString, not from getName, and it shows while
        // lock() may be blocking.
        monitor.beginTask("Waiting on " + lockName + " to be released", 0);
        ReentrantReadWriteLock lock = getLock(project, lockName);
        try {
          if (lockType == LockType.READ) {
            lock.readLock().lock();
          } else {
            lock.writeLock().lock();
          }
          return caller.run(monitor);
        } finally {
          if (lockType == LockType.READ) {
            lock.readLock().unlock();
          } else {
            lock.writeLock().unlock();
          }
        }
      }

    };
    job.schedule();

  }

}
