// Stand-in for outside code: org.mule.tooling.client.api.declaration.session.DeclarationSessionCacheService, with the members its callers use.
package org.mule.tooling.client.api.declaration.session;

public interface DeclarationSessionCacheService {
}
