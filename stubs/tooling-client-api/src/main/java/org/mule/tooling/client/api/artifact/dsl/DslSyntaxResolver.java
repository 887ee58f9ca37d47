// Stand-in for outside code: org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver, with the members its callers use.
package org.mule.tooling.client.api.artifact.dsl;

import java.util.Optional;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;

public interface DslSyntaxResolver {

  DslElementSyntax resolve(org.mule.tooling.client.api.extension.model.config.ConfigurationModel component);

  DslElementSyntax resolve(org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel component);

  DslElementSyntax resolve(org.mule.tooling.client.api.extension.model.construct.ConstructModel component);

  DslElementSyntax resolve(org.mule.tooling.client.api.extension.model.operation.OperationModel component);

  DslElementSyntax resolve(org.mule.tooling.client.api.extension.model.source.SourceModel component);

  Optional<DslElementSyntax> resolve(org.mule.metadata.api.model.MetadataType type);

  /** Releases what the resolver keeps for its extension. */
  void dispose();

  /** The subtypes the extension declares for the given type. */
  java.util.Set<org.mule.metadata.api.model.ObjectType> getSubTypes(org.mule.metadata.api.model.ObjectType baseType);
}
