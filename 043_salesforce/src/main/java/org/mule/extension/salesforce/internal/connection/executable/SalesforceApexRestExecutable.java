package org.mule.extension.salesforce.internal.connection.executable;

import org.mule.extension.salesforce.internal.service.apex.util.ApexClient;

/**
 * Work executed against an Apex client over REST.
 *
 * @param <T> the generic type to use.
 */
public interface SalesforceApexRestExecutable<T> {

  /**
   * Runs against the given client and returns its result; no checked exception is declared.
   */
  T execute(ApexClient client);
}
