// Stand-in for outside code: org.mule.tooling.client.api.value.provider.ValueProviderService, with the members its callers use.
package org.mule.tooling.client.api.value.provider;

public interface ValueProviderService {
}
