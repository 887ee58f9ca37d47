/*
 * Creates a new extension provider on each lookup, backed by the given server definition's runtime
 * default extensions; nothing is cached between calls.
 */
package org.mule.tooling.core.m2.internal;

import org.mule.tooling.core.m2.DefaultExtensionDependenciesProvider;
import org.mule.tooling.core.m2.PomDefaultsHandlerManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;

public class ServerPomDefaultsHandlerManager implements PomDefaultsHandlerManager {

  @Override
  public DefaultExtensionDependenciesProvider findProviderFor(IServerDefinition serverDefinition) {
    return new ServerConfigurationExtensionDependenciesProvider(serverDefinition.getRuntimeDefaultExtensions());
  }

}
