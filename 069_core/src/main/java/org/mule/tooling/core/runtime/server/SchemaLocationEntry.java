/*
 * One contributed schema location, bound from its extension element's attributes, of which only
 * the prefix may be absent. It turns its prefix and URI into a dom4j Namespace and registers that
 * with a lookup under its location. Equality and hashing use all three values, so two entries
 * differing only in location are distinct.
 */
package org.mule.tooling.core.runtime.server;

import java.util.Objects;

import org.dom4j.Namespace;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;

/**
 * One "schemaLocation" child of a schema location lookup contribution: a namespace (prefix and
 * URI) and the schema location that declares it.
 */
public class SchemaLocationEntry {

  @ExtensionAttribute(optional = true)
  private String prefix;

  @ExtensionAttribute
  private String namespace;

  @ExtensionAttribute
  private String schemaLocation;

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public String getSchemaLocation() {
    return schemaLocation;
  }

  public void setSchemaLocation(String schemaLocation) {
    this.schemaLocation = schemaLocation;
  }

  public Namespace getNamespaceObject() {
    // A missing prefix becomes the empty prefix, the default namespace; since lookups key on
    // prefix and URI together, it will not match a prefixed namespace with the same URI.
    return Namespace.get(prefix == null ? "" : prefix, namespace);
  }

  /**
   * Adds this entry's namespace and schema location to the lookup.
   */
  public void register(BaseAbstractSchemaLocationLookup lookup) {
    // The lookup keeps one location per namespace, so registering a second entry for the same
    // prefix and URI replaces the first one's location.
    lookup.addSchemaLocation(getNamespaceObject(), schemaLocation);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, keeping the two consistent in hash-based
    // collections.
    return Objects.hash(prefix, namespace, schemaLocation);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof SchemaLocationEntry))
      return false;
    SchemaLocationEntry other = (SchemaLocationEntry) obj;
    return Objects.equals(prefix, other.prefix) && Objects.equals(namespace, other.namespace)
        && Objects.equals(schemaLocation, other.schemaLocation);
  }
}
