/*
 * Names a lock. LockingService uses ILock instances as map keys, so their equality decides which
 * callers share a lock.
 */
package org.mule.tooling.platform.locking;

public interface ILock {

  public String getName();

}
