/*
 * Presents two configuration caches, a base cache and a domain cache, as one. List queries
 * concatenate base results then domain results into a new list, without removing duplicates.
 * Single lookups ask the base first and fall back to the domain only when the base returns null.
 * Flow searches, unsaved-config registration and external-config removal go to the base alone,
 * while invalidate and savePreviousRelatedConfigs reach both, base first.
 */
package org.mule.tooling.core.cache.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.cache.IXmlConfigurationProvider;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.Pair;

/**
 * Cache that acts as an aggregator.
 */
public class CompositeConfigurationsCache implements IMuleConfigurationsCache {

  /**
   * Neither cache is checked for null; every delegating method dereferences them directly.
   */
  private IMuleConfigurationsCache baseCache;
  private IMuleConfigurationsCache domainCache;

  public CompositeConfigurationsCache(IMuleConfigurationsCache baseCache, IMuleConfigurationsCache domainCache) {
    this.baseCache = baseCache;
    this.domainCache = domainCache;
  }

  @Override
  public List<MuleConfiguration> getConfigurations() {
    List<MuleConfiguration> configurations = new ArrayList<MuleConfiguration>(baseCache.getConfigurations());
    configurations.addAll(domainCache.getConfigurations());
    return configurations;
  }

  @Override
  public List<MuleConfiguration> getNotSavedConfigurations() {
    List<MuleConfiguration> configurations = new ArrayList<MuleConfiguration>(baseCache.getNotSavedConfigurations());
    configurations.addAll(domainCache.getNotSavedConfigurations());
    return configurations;
  }

  @Override
  public List<MuleConfiguration> getExternalConfigurations() {
    List<MuleConfiguration> externalConfigurations = new ArrayList<MuleConfiguration>(baseCache.getExternalConfigurations());

    externalConfigurations.addAll(domainCache.getExternalConfigurations());
    return externalConfigurations;
  }

  @Override
  public Pair<MuleConfiguration, Container> searchMuleFlowByName(String flowName) {
    // Only the base cache is searched, so flows defined only in domain configurations are not
    // found here.
    return baseCache.searchMuleFlowByName(flowName);
  }

  @Override
  public MuleConfiguration getConfiguration(IFile muleConfigurationFile) {
    // When both caches know the file, the base cache's configuration wins.
    MuleConfiguration configuration = baseCache.getConfiguration(muleConfigurationFile);
    if (configuration == null) {
      configuration = domainCache.getConfiguration(muleConfigurationFile);
    }
    return configuration;
  }

  @Override
  public IXmlConfigurationProvider getXmlConfigurationProvider(IFile muleConfigurationFile) {
    IXmlConfigurationProvider provider = baseCache.getXmlConfigurationProvider(muleConfigurationFile);
    if (provider == null) {
      provider = domainCache.getXmlConfigurationProvider(muleConfigurationFile);
    }

    return provider;
  }

  @Override
  public IFile searchConfigurationFileByFlow(Container flow) {
    return baseCache.searchConfigurationFileByFlow(flow);
  }

  @Override
  public void addNotSavedConfig(IFile xmlConfigFile, MuleConfiguration config, IXmlConfigurationProvider xmlProvider) {
    // Unsaved configurations are recorded only in the base cache, though getNotSavedConfigurations
    // still asks both.
    baseCache.addNotSavedConfig(xmlConfigFile, config, xmlProvider);
  }

  @Override
  public void removeNotSavedConfig(IFile xmlConfigFile) {
    baseCache.removeNotSavedConfig(xmlConfigFile);
  }

  @Override
  public List<IFile> getConfigurationResources() throws CoreException {
    List<IFile> configResources = new ArrayList<>(baseCache.getConfigurationResources());
    configResources.addAll(domainCache.getConfigurationResources());
    return configResources;
  }

  @Override
  public Map<IFile, MuleConfiguration> getResourceToConfigMap() {
    // The domain map is copied first and the base map is put over it, so for a file present in
    // both, the base cache's configuration is kept.
    Map<IFile, MuleConfiguration> resourceToConfigMap = new HashMap<>(domainCache.getResourceToConfigMap());
    resourceToConfigMap.putAll(baseCache.getResourceToConfigMap());
    return resourceToConfigMap;
  }

  @Override
  public IFile getConfigurationFile(MuleConfiguration muleConfiguration) {
    IFile configurationFile = baseCache.getConfigurationFile(muleConfiguration);
    if (configurationFile == null) {
      configurationFile = domainCache.getConfigurationFile(muleConfiguration);
    }
    return configurationFile;
  }

  @Override
  public Set<MuleConfiguration> getRelatedConfigs(IFile config) {
    // Resolved through this class's getConfiguration, so files of either cache are found; an
    // unknown file passes null on to the overload below.
    MuleConfiguration configuration = getConfiguration(config);
    return getRelatedConfigs(configuration);
  }

  @Override
  public Set<MuleConfiguration> getRelatedConfigs(MuleConfiguration config) {
    // The set from the base cache is extended in place and returned, not copied as the lists above
    // are, so the caller gets that same object with the domain's related configurations added.
    Set<MuleConfiguration> relatedConfigs = baseCache.getRelatedConfigs(config);

    relatedConfigs.addAll(domainCache.getRelatedConfigs(config));

    return relatedConfigs;
  }

  @Override
  public void savePreviousRelatedConfigs(IFile file) {
    baseCache.savePreviousRelatedConfigs(file);
    domainCache.savePreviousRelatedConfigs(file);
  }

  @Override
  public List<IMessageFlowNode> getFlowReferencesByFlowName(String flowName) {
    return baseCache.getFlowReferencesByFlowName(flowName);
  }

  @Override
  public List<IMessageFlowNode> getErrorHandlersReferencesByErrorHandlerName(String errorHandlerName) {
    return baseCache.getErrorHandlersReferencesByErrorHandlerName(errorHandlerName);
  }

  @Override
  public List<IMessageFlowNode> getAllFlowReferences() {
    // Always empty, whatever either cache holds.
    return Collections.emptyList();
  }

  /**
   * External configurations are only loaded into the base cache.
   */
  @Override
  public void removeExternalConfig(MuleConfiguration configuration) {
    baseCache.removeExternalConfig(configuration);
  }

  @Override
  public void invalidate() {
    // Both caches are marked stale, so domain configurations are also reloaded on next access.
    baseCache.invalidate();
    domainCache.invalidate();
  }
}
