/*
 * Collects node definitions that override operations, grouped by operation name and then by bundle
 * symbolic name. Later it picks one group for an operation from the extensions a project declares.
 * Registration only appends, so registering the same definition twice stores it twice. addAll
 * replays another instance's entries through the same registration path. getOverrides prefers a
 * bundle whose name equals an extension qualifier and otherwise falls back to the first group the
 * map yields.
 */
package org.mule.tooling.core.module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.project.MuleExtension;

/**
 * A map containing overrides for mode operations.
 * 
 * The overrides are indexed by the name of the operation and then by the bundle symbolic name of the
 * overriding node definitions.
 * 
 * The map may contain multiple overrides for a single operation, each for a different bundle.
 *
 */
public class ModeOperationOverrides {

  private Map<String, Map<String, List<NodeDefinition>>> overridesMap = new HashMap<String, Map<String, List<NodeDefinition>>>();

  /**
   * Creates the inner map and the per-bundle list on first use, so once an operation is registered
   * neither level is null; the bundle key is read from the definition itself.
   */
  public void registerModeOperationOverride(NodeDefinition nodeDefinition, String operationName) {
    Map<String, List<NodeDefinition>> overridesListForBundle = getOverridesMap().get(operationName);
    if (overridesListForBundle == null) {
      overridesListForBundle = new HashMap<String, List<NodeDefinition>>();
      getOverridesMap().put(operationName, overridesListForBundle);
    }
    String bundleSymbolicName = nodeDefinition.getBundleSymbolicName();
    List<NodeDefinition> overridingNodeDefinitions = overridesListForBundle.get(bundleSymbolicName);
    if (overridingNodeDefinitions == null) {
      overridingNodeDefinitions = new ArrayList<NodeDefinition>();
      overridesListForBundle.put(bundleSymbolicName, overridingNodeDefinitions);
    }
    overridingNodeDefinitions.add(nodeDefinition);
  }

  /**
   * Merges by re-registering each definition under its operation name, so bundle keys are
   * recomputed from the definitions and existing lists are appended to, not replaced.
   */
  public void addAll(ModeOperationOverrides overrides) {
    Set<Entry<String, Map<String, List<NodeDefinition>>>> otherEntrySet = overrides.getOverridesMap().entrySet();
    for (Entry<String, Map<String, List<NodeDefinition>>> entry : otherEntrySet) {
      String operationName = entry.getKey();
      Map<String, List<NodeDefinition>> value = entry.getValue();
      for (Entry<String, List<NodeDefinition>> bundleEntry : value.entrySet()) {
        for (NodeDefinition nodeDefinition : bundleEntry.getValue()) {
          registerModeOperationOverride(nodeDefinition, operationName);
        }
      }
    }

  }

  /**
   * Returns the live map, not a copy, so changes made by callers alter this instance.
   */
  public Map<String, Map<String, List<NodeDefinition>>> getOverridesMap() {
    return overridesMap;
  }

  public Set<String> getKeys() {
    return overridesMap.keySet();
  }

  /**
   * The operation must already be registered: an unknown name gives a null inner map, and the size
   * call below then throws a NullPointerException.
   */
  public List<NodeDefinition> getOverrides(String operationName, List<MuleExtension> extensions) {
    List<String> bundleNamesInProject = new ArrayList<String>(extensions.size());
    for (MuleExtension muleExtension : extensions) {
      bundleNamesInProject.add(muleExtension.getQualifier());
    }
    List<NodeDefinition> overridesForOverrideKey = null;
    Map<String, List<NodeDefinition>> bundleToNodesMap = overridesMap.get(operationName);
    boolean hasExtensions = !extensions.isEmpty();
    // Searches by qualifier only when several bundles override the operation and the project has
    // extensions; the first entry in HashMap order whose bundle is among the qualifiers wins.
    if (bundleToNodesMap.size() > 1 && hasExtensions) {
      for (Entry<String, List<NodeDefinition>> bundleAndOverrideNodesTuple : bundleToNodesMap.entrySet()) {
        String bundleNameForOverrides = bundleAndOverrideNodesTuple.getKey();
        if (bundleNamesInProject.contains(bundleNameForOverrides)) {
          overridesForOverrideKey = bundleAndOverrideNodesTuple.getValue();
          break;
        }
      }
    } else {
      // With one bundle or no extensions, takes the first group the HashMap iterator yields.
      overridesForOverrideKey = bundleToNodesMap.values().iterator().next();
    }
    // Covers several bundles with no matching qualifier: for bundles a and b and qualifier c,
    // whichever group iterates first is used. For a single bundle this repeats the earlier
    // assignment.
    if (bundleToNodesMap.size() == 1 || (bundleToNodesMap.size() > 1 && overridesForOverrideKey == null)) {
      overridesForOverrideKey = bundleToNodesMap.values().iterator().next();
    }
    return overridesForOverrideKey;
  }

}
