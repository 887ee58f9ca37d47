/*
 * Runs object store work while holding a lock, either as a procedure or as a function that returns
 * a value.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence;

import org.mule.runtime.api.store.ObjectStoreException;

public interface SynchronousExecutor {

  void lockAndRun(StreamingObjectStoreProcedure code) throws ObjectStoreException;

  <T> T lockAndGet(StreamingObjectStoreFunction<T> func) throws ObjectStoreException;
}
