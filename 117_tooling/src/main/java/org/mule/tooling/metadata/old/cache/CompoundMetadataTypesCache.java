/*
 * Combines a project types cache and a domain types cache for read-only queries. Key lists put the
 * project keys first and the domain keys after them, and they keep duplicates, while element names
 * form a set union. Structure lookups and hasMetadataKey ask the domain cache first and use the
 * project cache only when the domain has no result. Size sums both caches and reset clears both.
 * Every setter throws, so writes go through the delegates returned by the getters.
 */
package org.mule.tooling.metadata.old.cache;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;

@XStreamAlias("org.mule.tooling.metadata.cache.CompoundMetadataTypesCache")
public class CompoundMetadataTypesCache implements IMetadataTypesCache {

  private IMetadataTypesCache projectMetadataTypesCache;
  private IMetadataTypesCache domainMetadataTypesCache;

  /**
   * The delegates are stored as given, and neither is checked for null.
   */
  public CompoundMetadataTypesCache(IMetadataTypesCache projectMetadataTypesCache, IMetadataTypesCache domainMetadataTypesCache) {
    this.projectMetadataTypesCache = projectMetadataTypesCache;
    this.domainMetadataTypesCache = domainMetadataTypesCache;
  }

  @Override
  public List<MetaDataKey> getMetadataKeys(String elementName) {
    // A MetaDataKey held by both caches appears twice here, unlike getElementNames, where the set
    // collapses duplicates.
    ArrayList<MetaDataKey> unionTypes = new ArrayList<MetaDataKey>(projectMetadataTypesCache.getMetadataKeys(elementName));
    unionTypes.addAll(domainMetadataTypesCache.getMetadataKeys(elementName));
    return unionTypes;
  }

  @Override
  public void reset() {
    projectMetadataTypesCache.reset();
    domainMetadataTypesCache.reset();
  }

  @Override
  public int size() {
    return projectMetadataTypesCache.size() + domainMetadataTypesCache.size();
  }

  @Override
  public void resetTypes(String connectorName) {
    projectMetadataTypesCache.reset();
  }

  @Override
  public MetaDataModel getMetadataKeyStructure(String elementName, String element) {
    // A null from the domain cache means it has no structure, so the project cache is tried, and
    // the project result, possibly null, is returned as it is.
    MetaDataModel metadataKeyStructure = domainMetadataTypesCache.getMetadataKeyStructure(elementName, element);
    if (metadataKeyStructure == null) {
      metadataKeyStructure = projectMetadataTypesCache.getMetadataKeyStructure(elementName, element);
    }
    return metadataKeyStructure;
  }

  @Override
  public MetaDataModel getMetadataKeyStructure(String elementName, MetaDataKey metaDataKey) {
    MetaDataModel metadataKeyStructure = domainMetadataTypesCache.getMetadataKeyStructure(elementName, metaDataKey);
    if (metadataKeyStructure == null) {
      metadataKeyStructure = projectMetadataTypesCache.getMetadataKeyStructure(elementName, metaDataKey);
    }
    return metadataKeyStructure;
  }

  public IMetadataTypesCache getProjectMetadataTypesCache() {
    return projectMetadataTypesCache;
  }

  public IMetadataTypesCache getDomainMetadataTypesCache() {
    return domainMetadataTypesCache;
  }

  @Override
  public void setMetadata(String elementName, String metadataKeyName, MetaDataModel structure) {
    throw new UnsupportedOperationException("Compound metadata caches should not be used to setMedata. Invalid call.");
  }

  @Override
  public void setMetadata(String elementName, MetaDataKey metaDataKey, MetaDataModel structure) {
    throw new UnsupportedOperationException("Compound metadata caches should not be used to setMedata. Invalid call.");
  }

  /**
   * This is not an IMetadataTypesCache method, and the compound cache holds no locks of its own,
   * so initialising them is rejected.
   */
  public void initLocks() {
    throw new UnsupportedOperationException("Compound metadata caches should not be used to be initialized. Invalid call.");

  }

  @Override
  public boolean hasMetadataKey(String connectorName, MetaDataKey metaDataKey) {
    // The result is true when either cache has the key, and the project cache is queried only when
    // the domain answers false.
    boolean hasMetadataKey = domainMetadataTypesCache.hasMetadataKey(connectorName, metaDataKey);
    if (!hasMetadataKey){
      hasMetadataKey = projectMetadataTypesCache.hasMetadataKey(connectorName, metaDataKey);
    }
    return hasMetadataKey;
  }
  
  @Override
  public Set<String> getElementNames() {
    // A HashSet collapses names present in both caches, so the result can be smaller than the two
    // sets' sizes added together.
    HashSet<String> hashSet = new HashSet<String>(domainMetadataTypesCache.getElementNames());
    hashSet.addAll(projectMetadataTypesCache.getElementNames());
    return hashSet;
  }
}
