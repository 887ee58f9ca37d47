package org.mule.tooling.client.internal;

import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.internal.application.ApplicationClassLoaderFactory;
import org.mule.tooling.client.internal.application.DomainClassLoaderFactory;

/**
 * What an application or domain of the tooling client works with: the factories of its class loader, the extension models
 * of the runtime and of its plug-ins, and the agent of the runtime it is deployed to for remote calls.
 */
public interface ToolingArtifactContext {

  PluginDependenciesResolver getPluginDependenciesResolver();

  ApplicationClassLoaderFactory getApplicationClassLoaderFactory();

  DomainClassLoaderFactory getDomainClassLoaderFactory();

  MuleRuntimeExtensionModelProvider getMuleRuntimeExtensionModelProvider();

  /**
   * The agent of the runtime, made on first use from the agent configuration.
   *
   * @throws org.mule.tooling.client.api.exception.MissingToolingConfigurationException if the client was given none
   */
  RuntimeToolingService getRuntimeToolingService();
}
