/*
 * Converts introspector model maps into tooling API value objects, keeping every key and copying
 * only the fields the API exposes.
 */
package org.mule.tooling.client.internal.introspection;

import com.garletia.runtime.introspector.model.Flow;
import com.garletia.runtime.introspector.model.java.JavaComponentsResult;
import com.garletia.runtime.introspector.model.java.MulePlugin;

import java.util.Map;
import java.util.stream.Collectors;

import org.mule.tooling.client.api.introspection.IntrospectionFlow;
import org.mule.tooling.client.api.introspection.IntrospectionJavaComponents;
import org.mule.tooling.client.api.introspection.IntrospectionMulePlugin;

public class IntrospectionAPIResponseMapper {

  /**
   * Each flow becomes a pair of flags, trigger and API implementation, under its original key;
   * keys stay unique because they come from a map, and Collectors.toMap throws on a null mapped
   * value.
   */
  public static Map<String, IntrospectionFlow> get(Map<String, Flow> flows) {
    return flows.entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getKey,
                                  e -> new IntrospectionFlow(e.getValue().isTrigger(), e.getValue().isApiImplementation())));
  }

  public static IntrospectionJavaComponents get(JavaComponentsResult javaComponents) {

    // Each plugin entry keeps its key and is rebuilt from five fields (name, group id, asset id,
    // semver version and supported Java versions), then wrapped as the Java components result.
    return new IntrospectionJavaComponents(javaComponents.getMulePlugins().entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getKey, e -> {
          MulePlugin p = e.getValue();
          return new IntrospectionMulePlugin(p.getName(), p.getGroupId(), p.getAssetId(), p.getSemverVersion(),
                                             p.getSupportedJavaVersions());
        })));

  }



}
