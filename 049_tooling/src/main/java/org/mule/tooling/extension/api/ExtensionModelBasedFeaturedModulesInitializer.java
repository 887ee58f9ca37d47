/*
 * Loads the default extension modules that ship with a server definition, allowing one load per
 * server definition, and registers a module handler for each module. loadModulesFor checks the
 * shared FeaturedModulesTracker to reject repeat loads, marks the server as loading, and builds
 * handlers through a new ModuleHandlerFactory while advancing a progress monitor. In a finally
 * block it records timing analytics, marks the server as loaded and fires a modules-loaded event.
 * Listeners are therefore notified even when handler creation throws.
 */
package org.mule.tooling.extension.api;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.event.DefaultModulesLoadedEvent;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.module.FeaturedModulesInitializer;
import org.mule.tooling.core.module.FeaturedModulesTracker;
import org.mule.tooling.core.module.IModuleContributionManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.utils.eventbus.EventBus;

public class ExtensionModelBasedFeaturedModulesInitializer implements FeaturedModulesInitializer {

  /**
   * Total progress units, split evenly across the dependencies being resolved.
   */
  protected static final int TASK_SIZE = 100;
  private final EventBus eventBus;

  public ExtensionModelBasedFeaturedModulesInitializer() {
    this(EclipseContextHelper.getFromStudioContext(EventBus.class));
  }
  
  public ExtensionModelBasedFeaturedModulesInitializer(EventBus eventBus) {
    this.eventBus = eventBus;
  }

  public void loadModulesFor(IServerDefinition serverDefinition, IModuleContributionManager moduleContributionManager,
                             IProgressMonitor monitor) {

    FeaturedModulesTracker instance = FeaturedModulesTracker.instance();
    // Once a server id's state is no longer unknown, its load has already been requested, so the
    // call fails before the tracker is changed.
    if (!instance.stateUnknown(serverDefinition.getId())) {
      throw new IllegalStateException(
                                      "Should never request to load featured modules for a server definition"
                                          + "more than once. Server Id: "
                                          + serverDefinition.getId());
    }
    instance.setLoadingState(serverDefinition.getId());
    ModuleHandlerFactory factory = new ModuleHandlerFactory();

    long startFeaturedModules = System.currentTimeMillis();
    String muleVersion = serverDefinition.getVersionWithSuffix();

    // Computed before the try, so the finally block only covers handler creation and not this
    // lookup.
    List<MavenDependency> extensionModelFromRuntime = getDefaultExtensionsFor(serverDefinition);
    try {
      SubMonitor subMonitor = SubMonitor.convert(monitor, "Resolving extension models", TASK_SIZE);
      if (!extensionModelFromRuntime.isEmpty()) {
        // Uses integer division: 3 dependencies get 33 units each (99 of 100 used), and more than
        // 100 dependencies get 0 units each. The isEmpty check above prevents a division by zero.
        int stepSize = TASK_SIZE / extensionModelFromRuntime.size();
        for (MavenDependency dependency : extensionModelFromRuntime) {
          subMonitor.split(stepSize)
              .subTask("Creating module for " + MavenUtils.getGAV(dependency));
          // An empty repository list is passed. A handler is registered only when the factory
          // returns one, so a dependency that fails to load is skipped without stopping the loop.
          factory.createHandlerFor(muleVersion,
                                   dependency,
                                   Collections.emptyList())
              .ifPresent(x -> moduleContributionManager.addHandlerIfAbsent(serverDefinition, dependency, x));
        }
      }
    } finally {
      long endFeaturedModules = System.currentTimeMillis();
      long duration = endFeaturedModules - startFeaturedModules;
      trackFeaturedModulesLoadingTime(muleVersion, duration, extensionModelFromRuntime);
      instance.setLoadedState(serverDefinition.getId());
      eventBus.fireEvent(DefaultModulesLoadedEvent.newDefaultModulesLoadedEvent(serverDefinition));
    }
  }

  protected void trackFeaturedModulesLoadingTime(String muleVersion, long duration,
                                                 List<MavenDependency> extensionModelFromRuntime) {
    // Records a single analytics event with the version, the elapsed milliseconds and the
    // comma-joined GAVs of every attempted dependency, including those that produced no handler.
    AnalyticsRecordsFactory
        .single(Events.FEATURED_MODULES_INITIALIZED,
                "muleVersion", muleVersion,
                "timeInMillis", String.valueOf(duration),
                "modules", extensionModelFromRuntime.stream().map(MavenUtils::getGAV).collect(Collectors.joining(",")))
        .track();
  }

  public static List<MavenDependency> getDefaultExtensionsFor(IServerDefinition serverDefinition) {
    // A server without a plugin base directory is treated as having no default extensions.
    if (serverDefinition.getPluginBaseDirectory() == null)
      return Collections.emptyList();
    // Takes the default extensions from the POM defaults provider for this server, dropping any
    // whose group:artifact appears in the list of extensions with no model.
    return MavenCore.getPomDefaultsHandlerManager()
        .findProviderFor(serverDefinition)
        .getDefaultExtensions()
        .stream()
        .filter(x -> !MavenUtils.EXTENSIONS_WITH_NO_MODEL.contains(MavenUtils.getGA(x)))
        .collect(Collectors.toList());
  }
}
