// Stand-in for outside code: org.mule.tooling.client.api.component.ComponentIdentifier, with the members its callers use.
package org.mule.tooling.client.api.component;

import java.io.Serializable;

/** Names a kind of component: namespace prefix, namespace URI and name. */
public class ComponentIdentifier implements Serializable {

  private final String name;
  private final String namespace;
  private final String namespaceUri;

  public ComponentIdentifier(String name, String namespace, String namespaceUri) {
    this.name = name;
    this.namespace = namespace;
    this.namespaceUri = namespaceUri;
  }

  public String getName() {
    return name;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getNamespaceUri() {
    return namespaceUri;
  }

  @Override
  public String toString() {
    return namespace + ":" + name;
  }
}
