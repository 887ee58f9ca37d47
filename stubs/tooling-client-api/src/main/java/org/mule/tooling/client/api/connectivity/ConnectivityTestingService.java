// Stand-in for outside code: org.mule.tooling.client.api.connectivity.ConnectivityTestingService, with the members its callers use.
package org.mule.tooling.client.api.connectivity;

public interface ConnectivityTestingService {
}
