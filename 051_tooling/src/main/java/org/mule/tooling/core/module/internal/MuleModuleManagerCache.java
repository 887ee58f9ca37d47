/*
 * Memoizes lookups over module definitions. Each getter takes a key, either a version string, a
 * definition id or a stereotype, plus a Supplier, and runs the supplier only when the key has no
 * entry yet. Nested definitions are kept apart, as an id index plus a sorted copy, both set
 * together by setNestedDefinitionsCache. clear drops every cache at once, so later lookups
 * recompute from their suppliers.
 */
package org.mule.tooling.core.module.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.xml.namespace.QName;

import org.mule.tooling.core.module.MuleModule;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class MuleModuleManagerCache {

  /**
   * Null until setNestedDefinitionsCache runs, and null again after clear;
   * isNestedDefinitionsCacheEmpty reports this state.
   */
  private volatile Map<String, NestedDefinition> nestedModulesIndex;

  private volatile Collection<NestedDefinition> sortedNestedDefinitions;

  /**
   * No method removes a single entry from these maps; only clear empties them, and it empties all
   * of them together.
   */
  private final Map<String, Map<QName, ArrayList<NodeDefinition>>> qnameMappingsCache = new ConcurrentHashMap<>();
  private final Map<String, List<NodeDefinition>> sortedNodeDefinitionsCache = new ConcurrentHashMap<>();
  private final Map<String, Collection<MuleModule>> modulesPerVersionCache = new ConcurrentHashMap<>();
  private final Map<String, List<GlobalDefinition>> sortedGlobalDefinitionsCache = new ConcurrentHashMap<>();
  
  private final Map<String, List<NestedDefinition>> allowedChildrenCache = new ConcurrentHashMap<>();
  private final Map<String, List<GlobalDefinition>> globalSubtypesCache = new ConcurrentHashMap<>();
  private final Map<Stereotype, List<NestedDefinition>> allowedChildrenCacheByStereotype = new ConcurrentHashMap<>();

  public void clear() {
    this.nestedModulesIndex = null;
    this.sortedNestedDefinitions = null;
    this.qnameMappingsCache.clear();
    this.modulesPerVersionCache.clear();
    this.sortedNodeDefinitionsCache.clear();
    this.sortedGlobalDefinitionsCache.clear();
    this.allowedChildrenCache.clear();
    this.globalSubtypesCache.clear();
    this.allowedChildrenCacheByStereotype.clear();
  }

  public Collection<MuleModule> getModules(String versionToCheck, Supplier<Collection<MuleModule>> ifAbsent) {
    // ConcurrentHashMap stores nothing when the supplier returns null, so that lookup runs the
    // supplier again next time. The supplier must not update this same map.
    return this.modulesPerVersionCache.computeIfAbsent(versionToCheck, key-> ifAbsent.get());
  }

  public List<NodeDefinition> getDefinitions(String versionToCheck, Supplier<List<NodeDefinition>> ifAbsent) {
    return this.sortedNodeDefinitionsCache.computeIfAbsent(versionToCheck, key-> ifAbsent.get());
  }
  
  public List<NestedDefinition> getAllowedChildrenOfDefinition(String id, Supplier<List<NestedDefinition>> ifAbsent) {
    return this.allowedChildrenCache.computeIfAbsent(id, key -> ifAbsent.get());
  }

  /**
   * Stereotype-keyed counterpart of the id-keyed overload, backed by its own map.
   */
  public List<NestedDefinition> getAllowedChildrenOfDefinition(Stereotype id, Supplier<List<NestedDefinition>> ifAbsent) {
    return this.allowedChildrenCacheByStereotype.computeIfAbsent(id, key -> ifAbsent.get());
  }

  public Map<QName, ArrayList<NodeDefinition>> getOverrides(String versionToCheck,
      Supplier<Map<QName, ArrayList<NodeDefinition>>> ifAbsent) {
    return this.qnameMappingsCache.computeIfAbsent(versionToCheck, key-> ifAbsent.get());
  }

  public List<GlobalDefinition> getGlobalDefinitions(String versionToCheck, Supplier<List<GlobalDefinition>> ifAbsent) {
    return this.sortedGlobalDefinitionsCache.computeIfAbsent(versionToCheck, key-> ifAbsent.get());
  }

  public boolean isNestedDefinitionsCacheEmpty() {
    if(nestedModulesIndex == null) {
      return true;
    }
    return false;
  }

  public List<GlobalDefinition> getGlobalSubtypes(String id, Supplier<List<GlobalDefinition>> ifAbsent) {
    return this.globalSubtypesCache.computeIfAbsent(id, key -> ifAbsent.get());
  }
  
  /**
   * The values are copied before being sorted by NestedDefinition's natural order, so sorting
   * never touches the caller's map. The index itself is stored as passed.
   */
  public void setNestedDefinitionsCache(Map<String, NestedDefinition> nestedModules) {
    List<NestedDefinition> nestedDefinitions = new ArrayList<>(nestedModules.values());
    Collections.sort(nestedDefinitions);
    nestedModulesIndex = nestedModules;
    sortedNestedDefinitions = nestedDefinitions;
  }

  /**
   * Expects setNestedDefinitionsCache to have run since the last clear;
   * isNestedDefinitionsCacheEmpty tells whether it has.
   */
  public boolean containsNestedDefinition(String id) {
    return this.nestedModulesIndex.containsKey(id);
  }

  /**
   * Returns null for an id that is not in the index.
   */
  public NestedDefinition getNestedDefinition(String id) {
    return this.nestedModulesIndex.get(id);
  }

  /**
   * Sorted when it was set, so each call returns the same collection without sorting it again.
   */
  public Collection<NestedDefinition> getSortedNestedDefinitions() {
    return this.sortedNestedDefinitions;
  }
}
