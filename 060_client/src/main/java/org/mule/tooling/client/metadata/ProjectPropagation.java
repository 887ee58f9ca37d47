/*
 * Mutable map from a component path to the propagation info computed for it. get wraps lookups in
 * an Optional, put overwrites any earlier entry for the same path, and iteration walks the entries
 * of a HashMap in no fixed order.
 */
package org.mule.tooling.client.metadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationInfo;

public final class ProjectPropagation implements Iterable<Entry<IComponentPath, PropagationInfo>> {

  private Map<IComponentPath, PropagationInfo> propagation = new HashMap<>();

  public Optional<PropagationInfo> get(IComponentPath componentPath) {
    return Optional.ofNullable(propagation.get(componentPath));
  }

  public void put(IComponentPath componentPath, PropagationInfo result) {
    propagation.put(componentPath, result);
  }

  @Override
  public Iterator<Entry<IComponentPath, PropagationInfo>> iterator() {
    return propagation.entrySet().iterator();
  }

}
