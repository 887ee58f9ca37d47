/*
 * Bundle activator for the DFL UI. It records the running instance, registers a debug-trace
 * provider and, at start, schedules a background job that builds the DWEL module injector. For
 * each language it builds the Guice injector by mixing the runtime, IDE, shared-state and UI
 * modules. Stopping clears the instance and waits for the job before the parent shuts down.
 */
package org.mule.tooling.dfl.ui;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.service.debug.DebugTrace;
import org.eclipse.xtext.util.Modules2;
import org.mule.tooling.dfl.ide.DFLIdeModule;
import org.mule.tooling.dfl.ui.contentassist.evaluator.DwelModuleInjector;
import org.mule.tooling.dfl.ui.internal.DflActivator;
import org.mule.tooling.platform.debug.DebugTraceProvider;
import org.mule.tooling.ui.widgets.image.PluginImageRegistry;
import org.osgi.framework.BundleContext;

public class DFLExtendedActivator extends DflActivator {

  public static final String PLUGIN_ID = "org.mule.tooling.dfl.ui";

  /**
   * Debug option keys for the jar indexer, built by the platform debug helper from these suffixes.
   */
  public static final String JAR_INDEXER_ID = DebugTraceProvider.createDebugOptions("/jar-indexer");
  public static final String JAR_INDEXER_TRACE_ID =
      DebugTraceProvider.createDebugOptions("/jar-indexer-trace");

  /**
   * Icons of the Java output tree, by bundle path.
   */
  public static final String CLASS_16_16 = "icons/full/obj16/class.png";
  public static final String ENUM_16_16 = "icons/full/obj16/enum.png";
  public static final String FIELD_16_16 = "icons/full/obj16/field.png";
  public static final String ELEMENT_16_16 = "icons/full/obj16/element.png";
  public static final String ELEMENT_LIST_16_16 = "icons/full/obj16/element-list.png";

  /**
   * Set at the end of start and cleared in stop; getInstance returns null outside that window.
   */
  private static DFLExtendedActivator INSTANCE;

  private DebugTraceProvider debugTraceProvider;
  private Job initInjectorJob;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // Registered before INSTANCE is published, so getDebugTrace finds a provider once the instance
    // is visible.
    debugTraceProvider = DebugTraceProvider.newRegisterdInstance(context, PLUGIN_ID);
    INSTANCE = this;
    
    // A system job, so it stays out of the progress UI. Building the injector here keeps start
    // from blocking on it.
    initInjectorJob = Job.createSystem("Initialize DWEL Module Injector", new ICoreRunnable() {

      @Override
      public void run(IProgressMonitor monitor) throws CoreException {
        // The cancel check runs only before the work begins. A cancel that arrives after this
        // point cannot interrupt dflInjector.
        if (monitor.isCanceled()) {
          throw new OperationCanceledException();
        }
        DwelModuleInjector.dflInjector();
      }
    });
    initInjectorJob.schedule();
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    INSTANCE = null;
    // cancel stops a job that has not run yet; join waits for one already running. SafeRunner logs
    // any exception, such as an interrupt during join, so super.stop is still reached.
    SafeRunner.run(() -> {
      initInjectorJob.cancel();
      initInjectorJob.join();
    });

    super.stop(context);
  }

  @Override
  protected Injector createInjector(String language) {
    try {
      Module runtimeModule = getRuntimeModule(language);
      Module ideModule = getIdeModule(language);
      Module sharedStateModule = getSharedStateModule();
      Module uiModule = getUiModule(language);
      // Modules2.mixin lets each module override the ones before it: UI bindings beat shared-state
      // ones, which beat IDE and runtime ones.
      Module mergedModule =
          Modules2.mixin(runtimeModule, ideModule, sharedStateModule, uiModule);
      return Guice.createInjector(mergedModule);
    } catch (Exception e) {
      throw new RuntimeException("Failed to create injector for " + language, e);
    }
  }

  /**
   * Returns the IDE module for the given language.
   */
  protected Module getIdeModule(String language) {
    // Only the DFL language name is accepted; any other name throws, and createInjector then wraps
    // that in a RuntimeException.
    if ("org.mule.tooling.dfl.DFL".equals(language)) {
      return new DFLIdeModule();
    }
    throw new IllegalArgumentException(language);
  }

  public static DFLExtendedActivator getInstance() {
    return INSTANCE;
  }

  /**
   * Creates a new registry on every call rather than caching one.
   */
  public PluginImageRegistry getImages() {
    return new PluginImageRegistry(getBundle());
  }

  /**
   * Valid only while the bundle is started; once stop clears INSTANCE, this throws
   * NullPointerException.
   */
  public static DebugTrace getDebugTrace() {
    return INSTANCE.debugTraceProvider.debugTrace();
  }

  @Override
  public IPreferenceStore getPreferenceStore() {
    return super.getPreferenceStore();
  }


}
