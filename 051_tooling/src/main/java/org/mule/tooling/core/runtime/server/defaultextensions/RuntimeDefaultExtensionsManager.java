/*
 * Picks the registered runtime-defaults extension that applies to a given server and returns its
 * two dependency lists. The shared instance is built lazily through a holder class and reads every
 * contribution to the extension point once, logging faults as warnings. The public constructor
 * takes a prepared list instead. Each lookup filters the extensions by their server matcher and
 * keeps the highest priority.
 */
package org.mule.tooling.core.runtime.server.defaultextensions;

import java.util.List;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.defaultextensions.internal.PojoRuntimeDefaultExtensions;
import org.mule.tooling.core.runtime.server.defaultextensions.internal.RuntimeDefaultExtensionsExtension;
import org.mule.tooling.utils.extensionpoint.FaultReporterAdapter;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class RuntimeDefaultExtensionsManager {

  private final List<RuntimeDefaultExtensionsExtension> runtimeDefaultExtensions;

  private static class Singleton {

    private static final RuntimeDefaultExtensionsManager instance = new RuntimeDefaultExtensionsManager();
  }

  public static RuntimeDefaultExtensionsManager instance() {
    return Singleton.instance;
  }

  private RuntimeDefaultExtensionsManager() {
    this(loadExtensions());
  }

  public RuntimeDefaultExtensionsManager(List<RuntimeDefaultExtensionsExtension> runtimeDefaultExtensions) {
    this.runtimeDefaultExtensions = runtimeDefaultExtensions;
  }

  private static List<RuntimeDefaultExtensionsExtension> loadExtensions() {
    return IExtensionPointReader
        .create(RuntimeDefaultExtensionsExtension.class)
        .readAll(new FaultReporterAdapter() {

          @Override
          protected void handleGeneralFault(String faultDescription) {
            MuleCorePlugin.logWarning("There was a problem reading default modules extension: " + faultDescription);
          }
        });
  }

  public RuntimeDefaultExtensions getDefaultsConfiguration(IServerDefinition server) {
    // The sort is descending by priority and stable, so among equal priorities the earlier
    // extension in the list wins; if no extension matches, an IllegalStateException is thrown.
    RuntimeDefaultExtensionsExtension matchingExtension = runtimeDefaultExtensions
        .stream()
        .filter(ext -> ext.matches(server))
        .sorted((ext1, ext2) -> ext2.getPriority() - ext1.getPriority())
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("A default default extensions extension should always be registered"));
    // Both lists are read here, so each call makes the extension reload its definition file twice.
    return new PojoRuntimeDefaultExtensions(matchingExtension.getDefaultExtensions(), matchingExtension.getNewProjectDefaultExtensions());
  }

}
