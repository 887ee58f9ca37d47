// Stand-in for outside code: org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver, with the members its callers use.
package org.mule.tooling.client.api.artifact.dsl;

public interface DslSyntaxResolver {
}
