// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.component;

import java.util.Objects;

/**
 * Names a kind of component: namespace and name ("mule:scheduler").
 */
public final class ComponentIdentifier {

  private final String namespace;
  private final String name;
  private String namespaceUri;

  private ComponentIdentifier(String namespace, String name) {
    this.namespace = namespace;
    this.name = name;
  }

  public static ComponentIdentifier buildFromStringRepresentation(String identifier) {
    String[] parts = identifier.split(":", 2);
    return parts.length == 2 ? new ComponentIdentifier(parts[0], parts[1]) : new ComponentIdentifier("mule", parts[0]);
  }

  public String getNamespace() {
    return namespace;
  }

  /** The namespace URI the prefix stands for, when it was given. */
  public String getNamespaceUri() {
    return namespaceUri;
  }

  public ComponentIdentifier withNamespaceUri(String namespaceUri) {
    ComponentIdentifier identifier = new ComponentIdentifier(namespace, name);
    identifier.namespaceUri = namespaceUri;
    return identifier;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ComponentIdentifier && Objects.equals(namespace, ((ComponentIdentifier) o).namespace)
        && Objects.equals(name, ((ComponentIdentifier) o).name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(namespace, name);
  }

  @Override
  public String toString() {
    return namespace + ":" + name;
  }
}
