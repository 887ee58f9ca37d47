// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

import java.util.Optional;

public class ConfigurationElementDeclaration extends ParameterizedElementDeclaration implements GlobalElementDeclaration,
    IdentifiableElementDeclaration {

  private String refName;
  private ConnectionElementDeclaration connection;

  public ConfigurationElementDeclaration() {}

  public ConfigurationElementDeclaration(String declaringExtension) {
    super(declaringExtension);
  }

  @Override
  public String getRefName() {
    return refName;
  }

  @Override
  public void setRefName(String refName) {
    this.refName = refName;
  }

  public Optional<ConnectionElementDeclaration> getConnection() {
    return Optional.ofNullable(connection);
  }

  public void setConnection(ConnectionElementDeclaration connection) {
    this.connection = connection;
  }

  @Override
  public void accept(ParameterizedElementDeclarationVisitor visitor) {
    visitor.visit(this);
  }
}
