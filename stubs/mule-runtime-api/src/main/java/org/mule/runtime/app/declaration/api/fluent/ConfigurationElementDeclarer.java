// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ConnectionElementDeclaration;

public class ConfigurationElementDeclarer
    extends ParameterizedElementDeclarer<ConfigurationElementDeclarer, ConfigurationElementDeclaration> {

  ConfigurationElementDeclarer(ConfigurationElementDeclaration declaration) {
    super(declaration);
  }

  public ConfigurationElementDeclarer withRefName(String refName) {
    declaration.setRefName(refName);
    return this;
  }

  public ConfigurationElementDeclarer withConnection(ConnectionElementDeclaration connection) {
    declaration.setConnection(connection);
    return this;
  }
}
