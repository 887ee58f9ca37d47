package org.mule.extension.salesforce.internal.connection.executable;

import com.sforce.async.AsyncApiException;
import com.sforce.async.BulkConnection;

/**
 * Work executed against a Salesforce bulk connection.
 *
 * @param <T> the generic type to use.
 */
public interface SalesforceBulkExecutable<T> {

  /**
   * An AsyncApiException from the bulk call reaches the caller.
   */
  T execute(BulkConnection connection) throws AsyncApiException;
}
