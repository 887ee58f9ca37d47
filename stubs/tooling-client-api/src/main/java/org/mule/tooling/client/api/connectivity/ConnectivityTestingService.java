// Stand-in for outside code: org.mule.tooling.client.api.connectivity.ConnectivityTestingService, with the members its callers use.
package org.mule.tooling.client.api.connectivity;

import org.mule.tooling.client.api.exception.NoSuchApplicationException;
import org.mule.tooling.client.api.exception.ServiceUnavailableException;

/** Tests the connection of a component of an artifact. */
public interface ConnectivityTestingService {

  ConnectionValidationResult testConnection(ConnectivityTestingRequest connectivityTestingRequest)
      throws NoSuchApplicationException, UnsupportedConnectivityTestingObjectException, ConnectivityTestingObjectNotFoundException,
      ServiceUnavailableException;
}
