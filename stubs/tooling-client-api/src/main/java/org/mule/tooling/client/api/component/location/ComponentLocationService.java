// Stand-in for outside code: org.mule.tooling.client.api.component.location.ComponentLocationService, with the members its callers use.
package org.mule.tooling.client.api.component.location;

public interface ComponentLocationService {
}
