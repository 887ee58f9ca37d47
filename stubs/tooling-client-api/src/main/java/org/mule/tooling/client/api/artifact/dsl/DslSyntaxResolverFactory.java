// Stand-in for outside code: org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolverFactory, with the members its callers use.
package org.mule.tooling.client.api.artifact.dsl;

public interface DslSyntaxResolverFactory {

  DslSyntaxResolver createDslResolver(org.mule.tooling.client.api.extension.model.ExtensionModel extensionModel);

  /** Releases what the factory keeps for its plug-ins. */
  default void dispose() {}
}
