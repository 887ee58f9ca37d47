/*
 * Declares the persistent-store operations used by the in-memory storage and the migrator: keyed
 * upsert, retrieve, remove, existence check and bulk read.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence;

import java.io.Serializable;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.store.ObjectStoreException;

/**
 * Interface that wraps persistent object store instance and synchronizes it
 */
public interface SynchronizedObjectStore {
  /**
   * 100 hours in milliseconds.
   */
  long OBJECT_STORE_CACHE_LIFETIME = 100L * 60 * 60 * 1000;
  /**
   * Two minutes in milliseconds.
   */
  long OBJECT_STORE_EXPIRATION_CHECK_INTERVAL = 2L * 60 * 1000;

  void upsert(String key, Serializable data) throws ObjectStoreException;

  <T> Optional<T> retrieve(String key) throws ObjectStoreException;

  void remove(String key) throws ObjectStoreException;

  Map<String, Serializable> retrieveAll() throws ObjectStoreException;

  boolean containsKey(String key) throws ObjectStoreException;
}
