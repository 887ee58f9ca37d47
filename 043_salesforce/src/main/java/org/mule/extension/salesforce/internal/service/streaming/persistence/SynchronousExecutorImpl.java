/*
 * Implements SynchronousExecutor with an injected Lock; executors built on the same Lock instance
 * exclude each other.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence;

import java.util.concurrent.locks.Lock;

import org.mule.runtime.api.store.ObjectStoreException;

public class SynchronousExecutorImpl implements SynchronousExecutor {

  private final Lock lock;

  public SynchronousExecutorImpl(Lock lock) {
    this.lock = lock;
  }

  @Override
  public void lockAndRun(StreamingObjectStoreProcedure code) throws ObjectStoreException {
    try {
      lock.lock();
      code.execute();
    } finally {
      // Unlocking in finally releases the lock even when the code throws, so one failed store call
      // cannot block later callers.
      lock.unlock();
    }
  }

  @Override
  public <T> T lockAndGet(StreamingObjectStoreFunction<T> func) throws ObjectStoreException {
    try {
      lock.lock();
      return func.get();
    } finally {
      lock.unlock();
    }
  }
}
