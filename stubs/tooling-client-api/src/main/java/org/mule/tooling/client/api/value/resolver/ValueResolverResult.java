// Stand-in for outside code: org.mule.tooling.client.api.value.resolver.ValueResolverResult, with the members its callers use.
package org.mule.tooling.client.api.value.resolver;

public interface ValueResolverResult {
}
