package org.mule.tooling.core.m2;

import org.mule.tooling.core.runtime.server.IServerDefinition;

/**
 * Finds the provider of the default extensions of a runtime.
 */
public interface PomDefaultsHandlerManager {

  DefaultExtensionDependenciesProvider findProviderFor(IServerDefinition serverDefinition);
}
