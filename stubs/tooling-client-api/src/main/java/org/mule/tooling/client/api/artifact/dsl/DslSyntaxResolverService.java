// Stand-in for outside code: org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolverService, with the members its callers use.
package org.mule.tooling.client.api.artifact.dsl;

public interface DslSyntaxResolverService {

  DslSyntaxResolverFactory getDslSyntaxResolverFactory(org.mule.tooling.client.api.artifact.dsl.request.DslSyntaxResolverFactoryRequest request);
}
