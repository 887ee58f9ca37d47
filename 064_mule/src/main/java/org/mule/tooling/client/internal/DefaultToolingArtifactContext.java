/*
 * Holds the settings a tooling runtime client gives its artifacts, mostly in plain fields filled
 * by setters after construction. The factories and the plug-in dependency resolver are not stored;
 * each getter asks the registry every time. The agent configuration and the REST client built from
 * it are the only state guarded by the object's lock. A new configuration drops the built client
 * so the next request builds one from it.
 */
package org.mule.tooling.client.internal;

import java.util.Optional;

import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.deployment.meta.MuleApplicationModel;
import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.runtime.module.artifact.api.descriptor.AbstractArtifactDescriptorFactory;
import org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor;
import org.mule.runtime.module.deployment.impl.internal.domain.DomainDescriptorFactory;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.agent.rest.client.RestAgentToolingService;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.api.datasense.MetadataCacheFactory;
import org.mule.tooling.client.api.exception.MissingToolingConfigurationException;
import org.mule.tooling.client.internal.application.ApplicationClassLoaderFactory;
import org.mule.tooling.client.internal.application.DomainClassLoaderFactory;
import org.mule.tooling.client.internal.cache.CacheStorageMapWrapperFactory;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.service.ServiceRegistry;

/**
 * The settings of a tooling runtime client, handed to the applications and domains it makes (and to those it fetches, as
 * another client may have made them). The class loader and descriptor factories are those of the resources registry; the
 * agent's REST client is made on first use and made again when another agent configuration is set. A setting not set
 * yet is null.
 */
public class DefaultToolingArtifactContext implements ToolingArtifactContext {

  /**
   * Fixed at construction; it also supplies the target Mule version used when the REST client is
   * built.
   */
  private final MuleArtifactResourcesRegistry muleArtifactResourcesRegistry;

  /**
   * The Optional itself is null until set; getRuntimeToolingService treats null the same as an
   * empty Optional.
   */
  private Optional<AgentConfiguration> agentConfiguration;
  /**
   * Built lazily and cached; null means it must be built on the next request.
   */
  private RuntimeToolingService runtimeToolingService;
  private ApplicationCache applicationCache;
  private DomainCache domainCache;
  private MavenClient mavenClient;
  private MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider;
  private Optional<MetadataCacheFactory> metadataCacheFactory;
  private Optional<CacheStorageMapWrapperFactory> metadataCacheStorageFactory;
  private Optional<CacheStorageMapWrapperFactory> valueProvidersCacheStorageFactory;
  private Serializer serializer;
  private ServiceRegistry serviceRegistry;

  public DefaultToolingArtifactContext(MuleArtifactResourcesRegistry muleArtifactResourcesRegistry) {
    this.muleArtifactResourcesRegistry = muleArtifactResourcesRegistry;
  }

  public Optional<AgentConfiguration> getAgentConfiguration() {
    return agentConfiguration;
  }

  /**
   * Runs under the same lock as getRuntimeToolingService, so any request made after this call
   * builds a client from the new configuration.
   */
  public synchronized void setAgentConfiguration(Optional<AgentConfiguration> agentConfiguration) {
    this.agentConfiguration = agentConfiguration;
    this.runtimeToolingService = null;
  }

  @Override
  public synchronized RuntimeToolingService getRuntimeToolingService() {
    if (runtimeToolingService == null) {
      // The null field and an empty Optional both end up empty here, so either throws
      // MissingToolingConfigurationException; nothing is cached, so a later call after a
      // configuration is set succeeds.
      AgentConfiguration configuration = Optional.ofNullable(agentConfiguration).flatMap(configured -> configured)
          .orElseThrow(() -> new MissingToolingConfigurationException("No remote agent configuration was given to the tooling runtime client"));
      RestAgentToolingService service = new RestAgentToolingService();
      // The URL, the connection and read timeouts, and the authorization token come from the
      // configuration, and the two other options are left empty.
      service.setToolingApiUrl(configuration.getToolingApiUrl(), configuration.getDefaultConnectionTimeout(),
                               configuration.getDefaultReadTimeout(), Optional.empty(), Optional.empty(),
                               configuration.getAuthorizationToken());
      // When the registry has a target Mule version, its string form is sent and the
      // configuration's own Mule version is ignored; the configuration's version is used only when
      // the registry has none.
      service.setMuleVersion(muleArtifactResourcesRegistry.getTargetMuleVersion().map(Object::toString)
          .orElse(configuration.getMuleVersion()));
      // Cached only after it has been fully set up, so a failure above leaves the field null and
      // the next call tries again.
      runtimeToolingService = service;
    }
    return runtimeToolingService;
  }

  @Override
  public PluginDependenciesResolver getPluginDependenciesResolver() {
    return muleArtifactResourcesRegistry.getPluginDependenciesResolver();
  }

  @Override
  public ApplicationClassLoaderFactory getApplicationClassLoaderFactory() {
    return muleArtifactResourcesRegistry.getApplicationClassLoaderFactory();
  }

  @Override
  public DomainClassLoaderFactory getDomainClassLoaderFactory() {
    return muleArtifactResourcesRegistry.getDomainClassLoaderFactory();
  }

  public DomainDescriptorFactory getDomainDescriptorFactory() {
    return muleArtifactResourcesRegistry.getDomainDescriptorFactory();
  }

  public AbstractArtifactDescriptorFactory<MuleApplicationModel, ApplicationDescriptor> getApplicationDescriptorFactory() {
    return muleArtifactResourcesRegistry.getApplicationDescriptorFactory();
  }

  /**
   * Null until the owning client sets it; the same holds for every field set through the setters
   * below.
   */
  public ApplicationCache getApplicationCache() {
    return applicationCache;
  }

  public void setApplicationCache(ApplicationCache applicationCache) {
    this.applicationCache = applicationCache;
  }

  public DomainCache getDomainCache() {
    return domainCache;
  }

  public void setDomainCache(DomainCache domainCache) {
    this.domainCache = domainCache;
  }

  public MavenClient getMavenClient() {
    return mavenClient;
  }

  public void setMavenClient(MavenClient mavenClient) {
    this.mavenClient = mavenClient;
  }

  @Override
  public MuleRuntimeExtensionModelProvider getMuleRuntimeExtensionModelProvider() {
    return muleRuntimeExtensionModelProvider;
  }

  public void setMuleRuntimeExtensionModelProvider(MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider) {
    this.muleRuntimeExtensionModelProvider = muleRuntimeExtensionModelProvider;
  }

  /**
   * Null until set, and otherwise possibly empty, so callers must tell an unset Optional from an
   * empty one.
   */
  public Optional<MetadataCacheFactory> getMetadataCacheFactory() {
    return metadataCacheFactory;
  }

  public void setMetadataCacheFactory(Optional<MetadataCacheFactory> metadataCacheFactory) {
    this.metadataCacheFactory = metadataCacheFactory;
  }

  public Optional<CacheStorageMapWrapperFactory> getMetadataCacheStorageMapWrapperFactory() {
    return metadataCacheStorageFactory;
  }

  public void setMetadataCacheStorageFactory(Optional<CacheStorageMapWrapperFactory> metadataCacheStorageFactory) {
    this.metadataCacheStorageFactory = metadataCacheStorageFactory;
  }

  /**
   * The getter and setter names differ from the field name; both act on
   * valueProvidersCacheStorageFactory.
   */
  public Optional<CacheStorageMapWrapperFactory> getValueProvidersCacheStorageMapWrapperFactory() {
    return valueProvidersCacheStorageFactory;
  }

  public void setValueProvidersCacheStorageFactory(Optional<CacheStorageMapWrapperFactory> valueProvidersCacheStorageFactory) {
    this.valueProvidersCacheStorageFactory = valueProvidersCacheStorageFactory;
  }

  public Serializer getSerializer() {
    return serializer;
  }

  public void setSerializer(Serializer serializer) {
    this.serializer = serializer;
  }

  public ServiceRegistry getServiceRegistry() {
    return serviceRegistry;
  }

  public void setServiceRegistry(ServiceRegistry serviceRegistry) {
    this.serviceRegistry = serviceRegistry;
  }
}
