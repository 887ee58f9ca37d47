/*
 * Combines a project cache and a domain cache behind IMetadataCache for read-only use. Queries
 * that return name lists put the project results first and the domain results after them, and they
 * keep duplicates. Map queries copy the project map and then lay the domain map over it, so the
 * domain wins on shared keys. Single-entry lookups ask the domain cache first and use the project
 * cache only when the domain returns null. Resets go to both caches, while add and purge always
 * throw, so writes must go to the delegates returned by the two getters.
 */
package org.mule.tooling.metadata.old.cache;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.mule.common.metadata.MetaData;
import org.mule.tooling.model.messageflow.IMessageFlowNode;

/**
 * XStream reads and writes this class under the alias name instead of its own qualified class
 * name.
 */
@XStreamAlias("org.mule.tooling.metadata.cache.CompoundMetadataCache")
public class CompoundMetadataCache implements IMetadataCache {

  private IMetadataCache projectMetadataCache;
  private IMetadataCache domainMetadataCache;
  /**
   * Both delegates are stored as given and never checked for null, and every method dereferences
   * them.
   */
  public CompoundMetadataCache(IMetadataCache projectMetadataCache, IMetadataCache domainMetadataCache) {
    this.projectMetadataCache = projectMetadataCache;
    this.domainMetadataCache = domainMetadataCache;
  }
  @Override
  public Collection<String> getConnectorsName() {
    // Copying into a new list leaves the delegates' collections unchanged, and a connector present
    // in both caches is listed twice.
    ArrayList<String> connectorNames = new ArrayList<String>(projectMetadataCache.getConnectorsName());
    connectorNames.addAll(domainMetadataCache.getConnectorsName());
    return connectorNames;
  }
  @Override
  public Collection<String> getOperationsName(String connectorName) {
    ArrayList<String> operationsNames = new ArrayList<String>(projectMetadataCache.getOperationsName(connectorName));
    operationsNames.addAll(domainMetadataCache.getOperationsName(connectorName));
    return operationsNames;
  }
  @Override
  public Collection<String> getTypes(String connectorName, String operation) {
    ArrayList<String> types = new ArrayList<String>(projectMetadataCache.getTypes(connectorName, operation));
    types.addAll(domainMetadataCache.getTypes(connectorName, operation));
    return types;
  }
  @Override
  public MetadataCacheEntry getMetadata(String connectorName, String operationName) {
    // The domain is asked first: a project entry for the same keys is returned only when the
    // domain cache has none.
    MetadataCacheEntry metadata = domainMetadataCache.getMetadata(connectorName, operationName);
    if (metadata == null){
      metadata = projectMetadataCache.getMetadata(connectorName, operationName);
    }
    return metadata;
  }
  @Override
  public MetaData getInputMetadata(IMessageFlowNode node, String typeAttribute) {
    MetaData inputMetadata = domainMetadataCache.getInputMetadata(node, typeAttribute);
    if (inputMetadata == null){
      inputMetadata = projectMetadataCache.getInputMetadata(node, typeAttribute);
    }
    return inputMetadata;
  }
  @Override
  public MetaData getOutputMetadata(IMessageFlowNode node, String typeAttribute) {
    MetaData outputMetadata = domainMetadataCache.getOutputMetadata(node, typeAttribute);
    if (outputMetadata== null){
      outputMetadata = projectMetadataCache.getOutputMetadata(node, typeAttribute);
    }
    return outputMetadata;
  }
  @Override
  public MetadataCacheEntry getMetadata(String connectorName, String operationName, String type) {
    MetadataCacheEntry metadata = domainMetadataCache.getMetadata(connectorName, operationName, type);
    if (metadata == null){
      metadata = projectMetadataCache.getMetadata(connectorName, operationName, type);
    }
    return metadata;
  }
  @Override
  public void resetConnectorMetadata(String connectorName) {
    // Resets both layers so that neither one keeps an entry for the connector.
    projectMetadataCache.resetConnectorMetadata(connectorName);
    domainMetadataCache.resetConnectorMetadata(connectorName);
  }
  @Override
  public void resetOperationMetadata(String connectorName, String operationName) {
    projectMetadataCache.resetOperationMetadata(connectorName,operationName);
    domainMetadataCache.resetOperationMetadata(connectorName,operationName);
  }
  @Override
  public void resetOperationMetadataType(String connectorName, String operationName, String typeAttribute) {
    projectMetadataCache.resetOperationMetadataType(connectorName, operationName,typeAttribute);
    domainMetadataCache.resetOperationMetadataType(connectorName, operationName, typeAttribute);
  }
  @Override
  public Map<String, Map<String, MetadataCacheEntry>> getConnectorCache(String connectorName) {
    // putAll replaces whole operation maps instead of merging them. For example, if project op1
    // holds types t1 and t2 and domain op1 holds only t3, the result's op1 holds only t3.
    Map<String, Map<String, MetadataCacheEntry>> map = new HashMap<>(projectMetadataCache.getConnectorCache(connectorName));
    map.putAll(domainMetadataCache.getConnectorCache(connectorName));
    return map;
  }
  @Override
  public Map<String, MetadataCacheEntry> getOperationCache(String connectorName, String operationName) {
    Map<String, MetadataCacheEntry> operationCache = new HashMap<>(projectMetadataCache.getOperationCache(connectorName, operationName));
    // The same overlay works at type level: a type present in both caches takes the domain entry.
    operationCache.putAll(domainMetadataCache.getOperationCache(connectorName, operationName));
    return operationCache;
  }
  @Override
  public MetadataCacheEntry getTypeOperationCache(String connectorName, String operationName, String type) {
    // The domain is asked first, as in getMetadata.
    MetadataCacheEntry typeOperationCache = domainMetadataCache.getTypeOperationCache(connectorName, operationName, type);
    if (typeOperationCache == null){
      typeOperationCache = projectMetadataCache.getTypeOperationCache(connectorName, operationName, type);
    }
    return typeOperationCache;
  }
  @Override
  public int size() {
    // A connector present in both caches is counted twice.
    return projectMetadataCache.size()+ domainMetadataCache.size();
  }
  @Override
  public void reset() {
    projectMetadataCache.reset();
    domainMetadataCache.reset();
  }
  /**
   * These getters are the only way to add or purge, since this class rejects both.
   */
  public IMetadataCache getProjectMetadataCache() {
    return projectMetadataCache;
  }
  public IMetadataCache getDomainMetadataCache() {
    return domainMetadataCache;
  }
  @Override
  public void add(String connectorName, String operationName, String type, MetaData inputMetaData, MetaData outputMetaData) {
    throw new UnsupportedOperationException("Compound metadata caches should not be used to add data, only for queries. Invalid call.");
  }
  @Override
  public IMetadataCache purge() {
    throw new UnsupportedOperationException("Compound metadata caches should not be purged. Invalid call.");
  }

}
