package org.mule.tooling.core.generator;

import org.dom4j.Namespace;

/**
 * A namespace and the location of its schema, as written in a configuration's xsi:schemaLocation.
 */
public class SchemaMapping {

  private final Namespace namespace;
  private final String schemaLocation;

  public SchemaMapping(Namespace namespace, String schemaLocation) {
    this.namespace = namespace;
    this.schemaLocation = schemaLocation;
  }

  public Namespace getNamespace() {
    return namespace;
  }

  public String getSchemaLocation() {
    return schemaLocation;
  }

  /**
   * The "namespace location" pair of xsi:schemaLocation.
   */
  @Override
  public String toString() {
    return namespace.getURI() + " " + schemaLocation;
  }
}
