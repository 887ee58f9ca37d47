package org.mule.extension.salesforce.internal.connection.executable;

import com.sforce.soap.metadata.MetadataConnection;
import com.sforce.ws.ConnectionException;

/**
 * Work executed against a Salesforce metadata connection.
 *
 * @param <T> the generic type to use.
 */
public interface SalesforceMetadataExecutable<T> {

  /**
   * This ConnectionException is the Salesforce ws type, not the Mule runtime one.
   */
  T execute(MetadataConnection connection) throws ConnectionException;
}
