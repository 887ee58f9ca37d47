/*
 * Thread-safe map from module id to an external contribution module, optionally seeded from a
 * handler's modules. computeIfAbsent loads a missing entry by asking a supplied function for a
 * handler and keeping the first module it offers.
 */
package org.mule.tooling.core.module.internal;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.ExternalContributionMuleModule;

public class ModuleHandlerCache {


  private Map<String, ExternalContributionMuleModule> modules = new ConcurrentHashMap<>();

  public ModuleHandlerCache(IModuleHandler<ExternalContributionMuleModule> initialModules) {
    // When modules share an id, the last one put wins.
    initialModules.getModules().forEach(module -> modules.put(module.getId(), module));
  }

  public ModuleHandlerCache() {
    super();
  }

  public ExternalContributionMuleModule get(String key) {
    return this.modules.get(key);
  }

  public ExternalContributionMuleModule computeIfAbsent(String key, Function<String, ? extends IModuleHandler<ExternalContributionMuleModule>> mappingFunction) {
    // Returning null here leaves no entry in the ConcurrentHashMap. A null handler or one with no
    // modules therefore yields null, and the load is retried on the next call.
    return this.modules.computeIfAbsent(key, (_key) -> {
      IModuleHandler<ExternalContributionMuleModule> handler = mappingFunction.apply(_key);
      if (handler != null) {
        List<ExternalContributionMuleModule> externalModules = handler.getModules();
        if (externalModules.isEmpty()) {
          MuleCorePlugin.logError("Unable to load module form " +_key, new IllegalStateException());
          return null;
        }
        else {
          return externalModules.get(0);
        }
       
      } else {
        return null;
      }
    } );
  }

  public void put(String key, ExternalContributionMuleModule value) {
    this.modules.put(key, value);
  }

  public Collection<ExternalContributionMuleModule> getAll() {
    return modules.values();
  }


}
