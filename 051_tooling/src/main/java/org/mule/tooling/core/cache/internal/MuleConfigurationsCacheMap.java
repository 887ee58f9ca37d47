package org.mule.tooling.core.cache.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * Super simplified map that simplifies the handling of the mule configuration cache content.
 * Its purpose is always to hold all entries in the cache.
 * 
 * The first purpose is the ability to "add or put" in a single statement an entire cache content
 * to a given cache instance, moreover in a concurrent way. Therefore even if the read-only
 * methods are not synchronized the "putAll" method is thread safe.
 * 
 * The other motivation is to encapsulate the underlying map structure which is customized
 * so that entries can be accessed based on both file or configuration keys.  
 */
public class MuleConfigurationsCacheMap {

  /**
   * Keyed by configuration file. ConcurrentHashMap refuses null keys and values, so put and remove
   * with a null file throw NullPointerException.
   */
  private final ConcurrentMap<IFile,MuleConfigurationEntry> fileToConfigMap;

  /** Default constructor - creates a concurrent hash map with the default initial capacity and load factor*/
  public MuleConfigurationsCacheMap() {
    fileToConfigMap = new ConcurrentHashMap<>();
  }

  /** Creates a concurrent hash map with the given initial capacity, never below 10 */
  public MuleConfigurationsCacheMap( int initialCapacity ) {
    // Example: a requested capacity of 3 gives 10, and 50 gives 50.
    fileToConfigMap = new ConcurrentHashMap<>(Math.max(10, initialCapacity));
  }

  /** Copy constructor */
  public MuleConfigurationsCacheMap( MuleConfigurationsCacheMap other ) {
    // Entries are shared with the other map, not duplicated, so later changes to an entry show in
    // both maps.
    fileToConfigMap = new ConcurrentHashMap<>(other.fileToConfigMap.size());
    fileToConfigMap.putAll(other.fileToConfigMap);
  }

  public boolean isEmpty() {
    return fileToConfigMap.isEmpty();
  }

  public void clear() {
    fileToConfigMap.clear();
  }

  public boolean containsKey( IFile fileKey) {
    return fileToConfigMap.containsKey(fileKey);
  }

  // This method is not as efficient as containsKey( IFile ) since it scans over all entries. 
  public boolean containsKey( MuleConfiguration configKey)  {
    // A configuration lookup scans every entry, costing O(n), and matches with equals.
    if ( configKey == null ) {
      return false;
    }

    for ( MuleConfigurationEntry muleConfigurationEntry : fileToConfigMap.values() ) {
      if ( configKey.equals( muleConfigurationEntry.getMuleConfiguration() ) ) {
        return true;
      }
    }
    return false;
  }

  public MuleConfigurationEntry get(IFile fileKey) {
    // This guard is needed because ConcurrentHashMap.get throws on a null key.
    if ( fileKey == null ) {
      return null;
    }
    return fileToConfigMap.get(fileKey);
  }

  public MuleConfigurationEntry get(MuleConfiguration configKey) {
    if ( configKey == null ) {
      return null;
    }
    // When several entries hold equal configurations, whichever the iteration meets first is
    // returned.
    for ( MuleConfigurationEntry muleConfigurationEntry : fileToConfigMap.values() ) {
      if ( configKey.equals( muleConfigurationEntry.getMuleConfiguration() ) ) {
        return muleConfigurationEntry;
      }
    }
    return null;
  }

  /**
   * Replaces any entry for the same file and returns the previous one, or null.
   */
  public MuleConfigurationEntry put(MuleConfigurationEntry entry) {
    return fileToConfigMap.put(entry.getConfigurationFile(), entry);
  }

  public void putAll(MuleConfigurationsCacheMap map) {
    fileToConfigMap.putAll(map.fileToConfigMap);
  }

  public MuleConfigurationEntry remove(IFile key) {
    return fileToConfigMap.remove(key);
  }

  public int size() {
    return fileToConfigMap.size();
  }

  /**
   * Returns a snapshot, so later changes to the map do not show in the list.
   */
  public List<MuleConfigurationEntry> getValues() {
    return new ArrayList<>( fileToConfigMap.values());
  }

  public List<IFile> getConfigurationFiles() {
    return new ArrayList<>( fileToConfigMap.keySet());
  }

  public List<MuleConfiguration> getMuleConfigurations() {
    Collection<MuleConfigurationEntry> values = fileToConfigMap.values();

    ArrayList<MuleConfiguration> muleConfigurations = new ArrayList<>( values.size() );
    for ( MuleConfigurationEntry muleConfigurationEntry : values ) {
      MuleConfiguration muleConfiguration = muleConfigurationEntry.getMuleConfiguration();
      // Entries without a configuration are skipped, so the list can be shorter than size().
      if ( muleConfiguration != null ) {
        muleConfigurations.add( muleConfiguration );
      }
    }
    return muleConfigurations;
  }
}
