/*
 * Wraps a ReadWriteLock and hands out lock handles that a try-with-resources block can release. A
 * read-level handle can later be converted to the write lock with upgradeLockToWriteLevel, and
 * close then releases whichever lock the handle holds. The factory methods pick a non-fair or fair
 * ReentrantReadWriteLock, or wrap a given non-null lock.
 */
package org.mule.tooling.utils.lang;

import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConvertibleReadWriteLock {

  private ReadWriteLock lock;


  public static ConvertibleReadWriteLock create() {
     return create(new ReentrantReadWriteLock(false));
  }

  public static ConvertibleReadWriteLock createFair() {
     return create(new ReentrantReadWriteLock(true));
  }

  public static ConvertibleReadWriteLock create(ReadWriteLock lock) {
     Objects.requireNonNull(lock);
     return new ConvertibleReadWriteLock(lock);
  }

  private ConvertibleReadWriteLock(ReadWriteLock lock) {
     this.lock = lock;
  }

  /**
   * The read lock is already held when the handle is returned, so the caller must close the
   * handle.
   */
  public UpgradingLock lockForReadLevel() {
     Lock readLock = lock.readLock();
     readLock.lock();
     return UpgradingLock.fromReadLock(lock, readLock);
  }

  /**
   * @return a SafeCloseable that will release the write lock. 
   *         SafeCloseable instead of AutoCloseable since the locking APIs throw no checked exceptions.
   */
  public SafeCloseable lockForWriteLevel() {
     Lock writeLock = lock.writeLock();
     writeLock.lock();
     return UpgradingLock.fromWriteLock(lock, writeLock);
  }

  public static class UpgradingLock implements SafeCloseable {

     private final ReadWriteLock readWriteLock;
     private final Lock readLock;

     // Lazily initialized
     private Lock writeLock;

     public static UpgradingLock fromReadLock(ReadWriteLock readWriteLock, Lock readLock) {
        return new UpgradingLock(readWriteLock, readLock, null);
     }

     public static UpgradingLock fromWriteLock(ReadWriteLock readWriteLock, Lock writeLock) {
        return new UpgradingLock(readWriteLock, null, writeLock);
     }

     private UpgradingLock(ReadWriteLock readWriteLock, Lock readLock, Lock writeLock) {
        this.readWriteLock = readWriteLock;
        this.readLock = readLock;
        this.writeLock = writeLock;
     }

     /**
      * Only valid on a handle from fromReadLock, because a write-level handle has a null readLock.
      * A ReentrantReadWriteLock cannot upgrade, and requesting write while holding read would
      * deadlock. Between the unlock and the lock, other writers may run, so anything read before
      * the upgrade may be stale.
      */
     public void upgradeLockToWriteLevel() {
        writeLock = readWriteLock.writeLock();

        // Unlock the read lock FIRST.
        readLock.unlock();

        writeLock.lock();
     }

     /**
      * A non-null writeLock means write level, whether set at creation or by an upgrade. In that
      * case the read lock was either never taken or already released during the upgrade.
      */
     public void unlock() {
        if (writeLock != null) {
           writeLock.unlock();
        } else {
           readLock.unlock();
        }
     }

     @Override
     public void close() {
        unlock();
     }
  }
}
