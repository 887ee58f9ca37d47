package org.mule.tooling.core.runtime.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Namespace;

/**
 * Holds the schema location of each known namespace. Subclasses fill it with addSchemaLocation and
 * say how a schema location resolves to a local schema URL.
 */
public abstract class BaseAbstractSchemaLocationLookup {

  protected final Map<Namespace, String> schemaLocations = new ConcurrentHashMap<>();

  /**
   * A later location for the same namespace (prefix and URI) replaces the earlier one.
   */
  public void addSchemaLocation(Namespace namespace, String schemaLocation) {
    schemaLocations.put(namespace, schemaLocation);
  }

  public String getSchemaLocation(Namespace namespace) {
    return namespace == null ? null : schemaLocations.get(namespace);
  }

  /**
   * Looks the namespace up by its URI alone, whatever its prefix. Null when none is known.
   */
  public String getSchemaLocationByUri(String uri) {
    for (Map.Entry<Namespace, String> entry : schemaLocations.entrySet()) {
      if (entry.getKey().getURI().equals(uri)) {
        return entry.getValue();
      }
    }
    return null;
  }

  /**
   * The URI of the namespace registered under the prefix, or null when none is.
   */
  public String getNamespaceUriByPrefix(String prefix) {
    for (Namespace namespace : schemaLocations.keySet()) {
      if (namespace.getPrefix().equals(prefix)) {
        return namespace.getURI();
      }
    }
    return null;
  }

  /**
   * Returns a URL of a local copy of the schema, or null when this lookup has none.
   */
  public abstract String getSchemaUrl(String muleConfigUri, String schema, String schemaLocationUri);
}
