package org.mule.extension.salesforce.internal.connection.executable;

import com.sforce.soap.partner.PartnerConnection;
import com.sforce.ws.ConnectionException;

/**
 * Work executed against a Salesforce partner connection.
 *
 * @param <T> the generic type to use.
 */
public interface SalesforcePartnerExecutable<T> {

  /**
   * The Salesforce ws ConnectionException reaches whoever runs the work.
   */
  T execute(PartnerConnection connection) throws ConnectionException;
}
