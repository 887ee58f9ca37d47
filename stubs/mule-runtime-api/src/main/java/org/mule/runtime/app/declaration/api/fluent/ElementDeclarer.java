// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ConnectionElementDeclaration;
import org.mule.runtime.app.declaration.api.ConstructElementDeclaration;
import org.mule.runtime.app.declaration.api.OperationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.SourceElementDeclaration;
import org.mule.runtime.app.declaration.api.ElementDeclaration;

/** Builds declarations of one extension's elements. */
public final class ElementDeclarer {

  public static final String DEFAULT_GROUP_NAME = "General";

  private final String extension;

  private ElementDeclarer(String extension) {
    this.extension = extension;
  }

  public static ElementDeclarer forExtension(String name) {
    return new ElementDeclarer(name);
  }

  public static ArtifactDeclarer newArtifact() {
    return new ArtifactDeclarer(new ArtifactDeclaration());
  }

  public static ParameterGroupElementDeclarer newParameterGroup() {
    return newParameterGroup(DEFAULT_GROUP_NAME);
  }

  public static ParameterGroupElementDeclarer newParameterGroup(String name) {
    return new ParameterGroupElementDeclarer(new ParameterGroupElementDeclaration(name));
  }

  public ConfigurationElementDeclarer newConfiguration(String name) {
    return new ConfigurationElementDeclarer(named(new ConfigurationElementDeclaration(extension), name));
  }

  public ConnectionElementDeclarer newConnection(String name) {
    return new ConnectionElementDeclarer(named(new ConnectionElementDeclaration(extension), name));
  }

  public OperationElementDeclarer newOperation(String name) {
    return new OperationElementDeclarer(named(new OperationElementDeclaration(extension), name));
  }

  public SourceElementDeclarer newSource(String name) {
    return new SourceElementDeclarer(named(new SourceElementDeclaration(extension), name));
  }

  public ConstructElementDeclarer newConstruct(String name) {
    return new ConstructElementDeclarer(named(new ConstructElementDeclaration(extension), name));
  }

  private static <T extends ElementDeclaration> T named(T declaration, String name) {
    declaration.setName(name);
    return declaration;
  }
}
