/*
 * Wraps a Mule ObjectStore so each read and write, including the check-then-act sequences in
 * upsert and remove, runs inside the SynchronousExecutor's lock. Callers that share one executor
 * never see a key between its removal and its re-store.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence;

import java.io.Serializable;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.store.ObjectStore;
import org.mule.runtime.api.store.ObjectStoreException;

public class SynchronizedObjectStoreImpl implements SynchronizedObjectStore {

  private final ObjectStore<Serializable> objectStore;
  private final SynchronousExecutor synchronousExecutor;

  public SynchronizedObjectStoreImpl(ObjectStore<Serializable> objectStore, SynchronousExecutor synchronousExecutor) {
    this.objectStore = objectStore;
    this.synchronousExecutor = synchronousExecutor;
  }

  @Override
  public void upsert(String key, Serializable value) throws ObjectStoreException {
    // Mule's ObjectStore.store rejects a key that already exists, so an existing entry is removed
    // first; the lock keeps the remove and the store together.
    synchronousExecutor.lockAndRun(() -> {
      if (objectStore.contains(key)) {
        objectStore.remove(key);
      }
      objectStore.store(key, value);
    });
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> Optional<T> retrieve(String key) throws ObjectStoreException {
    // The cast to T is unchecked, so a mismatched type shows up as ClassCastException where the
    // caller uses the value.
    return synchronousExecutor.lockAndGet(() -> objectStore.contains(key) ? Optional.of((T) objectStore.retrieve(key)) : Optional.empty());
  }

  @Override
  public void remove(String key) throws ObjectStoreException {
    synchronousExecutor.lockAndRun(() -> {
      if (objectStore.contains(key)) {
        objectStore.remove(key);
      }
    });
  }

  @Override
  public Map<String, Serializable> retrieveAll() throws ObjectStoreException {
    return synchronousExecutor.lockAndGet(objectStore::retrieveAll);
  }

  @Override
  public boolean containsKey(String key) throws ObjectStoreException {
    return synchronousExecutor.lockAndGet(() -> objectStore.contains(key));
  }
}
