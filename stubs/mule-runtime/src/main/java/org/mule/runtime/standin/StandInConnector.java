// Stand-in for outside code: the runtime host's view of a connector (only what the tooling services call).
package org.mule.runtime.standin;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.metadata.resolving.MetadataResult;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A connector that the runtime stand-in finds on its class path with {@link java.util.ServiceLoader}: it opens the
 * connection of a configuration element of its namespace, and describes what an operation element gives.
 */
public interface StandInConnector {

  /** The namespace of the configuration and operation elements this connector handles. */
  String getNamespace();

  /** Opens the connection the configuration describes, and tells whether it is valid. */
  ConnectionValidationResult testConnection(Element configuration);

  /** The type of what the operation element gives, on the connection the configuration describes; a failure if none. */
  default MetadataResult<MetadataType> getOutputType(Element configuration, Element operation) {
    return MetadataResult.failure("The connector of " + getNamespace() + " describes no output of " + operation.getLocalName());
  }

  /** The connectors the class loader sees. */
  static List<StandInConnector> all(ClassLoader classLoader) {
    List<StandInConnector> connectors = new java.util.ArrayList<>();
    java.util.ServiceLoader.load(StandInConnector.class, classLoader).forEach(connectors::add);
    return connectors;
  }
}
