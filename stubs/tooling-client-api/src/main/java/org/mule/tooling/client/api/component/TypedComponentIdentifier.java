// Stand-in for outside code: org.mule.tooling.client.api.component.TypedComponentIdentifier, with the members its callers use.
package org.mule.tooling.client.api.component;

import java.io.Serializable;

/** A component identifier with the kind of component it names. */
public class TypedComponentIdentifier implements Serializable {

  private final ComponentIdentifier identifier;
  private final ComponentType type;

  public TypedComponentIdentifier(ComponentIdentifier identifier, ComponentType type) {
    this.identifier = identifier;
    this.type = type;
  }

  public ComponentIdentifier getIdentifier() {
    return identifier;
  }

  public ComponentType getType() {
    return type;
  }
}
