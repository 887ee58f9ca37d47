// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.connectivity;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.connection.ConnectionValidationResult;

public interface ConnectivityTestingService {

  ConnectionValidationResult testConnection(Location location);
}
