package org.mule.tooling.core.runtime.server.extensionpoint;

import org.mule.tooling.core.runtime.server.IServerDefinition;

/**
 * Interface to be implemented in the classes that are defined as child types of a server definition and that are
 * affected by version matching.
 */
public interface ServerFiltering {

  /**
   * @param serverDefinition the server definition corresponding to the parent extension of the current extension
   *
   * @return true if and only if the current extension matches the server definition for the current parent's extension
   */
  public boolean matches(IServerDefinition serverDefinition);

}
