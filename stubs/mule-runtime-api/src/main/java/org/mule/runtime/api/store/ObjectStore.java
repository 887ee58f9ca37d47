// Stand-in for outside code: org.mule.runtime.api.store.ObjectStore.
package org.mule.runtime.api.store;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Unlike the runtime's ObjectStore, this stub declares no open or close.
 */
public interface ObjectStore<T extends Serializable> {

  boolean contains(String key) throws ObjectStoreException;

  void store(String key, T value) throws ObjectStoreException;

  T retrieve(String key) throws ObjectStoreException;

  T remove(String key) throws ObjectStoreException;

  boolean isPersistent();

  void clear() throws ObjectStoreException;

  List<String> allKeys() throws ObjectStoreException;

  Map<String, T> retrieveAll() throws ObjectStoreException;
}
