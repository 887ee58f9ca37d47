/*
 * Functional interface for ObjectStore work that returns a value.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence;

import org.mule.runtime.api.store.ObjectStoreException;

@FunctionalInterface
public interface StreamingObjectStoreFunction<T> {

  T get() throws ObjectStoreException;

}
