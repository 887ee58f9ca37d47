// Stand-in for outside code: org.mule.tooling.client.api.artifact.dsl.request.DslSyntaxResolverFactoryRequest, with the members its callers use.
package org.mule.tooling.client.api.artifact.dsl.request;

public interface DslSyntaxResolverFactoryRequest {
}
