// Stand-in for outside code: org.mule.runtime.api.store.ObjectStoreManager.
package org.mule.runtime.api.store;

import java.io.Serializable;

public interface ObjectStoreManager {

  <T extends ObjectStore<? extends Serializable>> T getOrCreateObjectStore(String name, ObjectStoreSettings settings);

  <T extends ObjectStore<? extends Serializable>> T getObjectStore(String name);
}
