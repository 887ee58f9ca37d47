// Stand-in for outside code: org.mule.tooling.client.api.tryit.TryItService, with the members its callers use.
package org.mule.tooling.client.api.tryit;

public interface TryItService {
}
