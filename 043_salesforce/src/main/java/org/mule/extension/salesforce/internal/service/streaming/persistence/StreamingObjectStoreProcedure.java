/*
 * Functional interface for ObjectStore work with no result, run by ObjectStoreRetryStrategy.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence;

import org.mule.runtime.api.store.ObjectStoreException;

@FunctionalInterface
public interface StreamingObjectStoreProcedure {

  void execute() throws ObjectStoreException;

}
