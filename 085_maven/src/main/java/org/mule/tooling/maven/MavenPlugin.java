/*
 * Activates the Maven bundle. start keeps the bundle context in a static field, creates one
 * MavenCoordinatesValidator and subscribes it to POM-changed, POM-deleted and Mule project events
 * on the core event bus and to POM-deleted events on this bundle's own bus. It then schedules a
 * system job that validates every project once. stop drops those subscriptions through the same
 * EventBusHelper and clears the context. The logging helpers write to the log of the bundle taken
 * from that context, and the bundle's event bus and the Maven Central search engine are built on
 * first request and then reused.
 */
package org.mule.tooling.maven;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.m2.query.MavenSearchEngine;
import org.mule.tooling.core.m2.query.QueryType;
import org.mule.tooling.maven.query.internal.DefaultSearchEngine;
import org.mule.tooling.maven.query.internal.ReflectiveQueryType;
import org.mule.tooling.maven.query.internal.central.AsyncMavenArtifactDownloader;
import org.mule.tooling.maven.query.internal.central.MavenCentralAdvancedSearchBuilder;
import org.mule.tooling.maven.query.internal.central.MavenCentralClient;
import org.mule.tooling.maven.query.internal.central.MavenCentralQuickSearchBuilder;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class MavenPlugin implements BundleActivator {

  private static final String MAVEN_CENTRAL = "Maven Central";
  public static final String EMBEDDED_IN_STUDIO_FOLDER_INSTALLATION = "Embedded in Studio folder installation";
  public static final String PLUGIN_ID = "org.mule.tooling.maven";
  /**
   * Set in start and cleared in stop; getLog, and so every log helper, reads the bundle from it.
   */
  private static BundleContext context;

  static BundleContext getContext() {
    return context;
  }

  /**
   * Records each registration made in start so that stop can remove them all with one unregister
   * call.
   */
  private EventBusHelper eventBusHelper = new EventBusHelper();

  @Override
  public void start(BundleContext bundleContext) throws Exception {
    MavenPlugin.context = bundleContext;
    // Start POM model change listener
    MavenCoordinatesValidator mavenCoordinatesValidator = new MavenCoordinatesValidator();
    // Update Maven coordinates
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.POM_CHANGED, mavenCoordinatesValidator);
    // Re-validate but no need to update Maven coordinates
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.POM_DELETED, mavenCoordinatesValidator);
    // Re-validate when a Mule project is closed or opened
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_PROJECT_EVENT,
                                    mavenCoordinatesValidator);
    // Re-validate when POM is deleted
    eventBusHelper.registerListener(MavenPlugin.getEventBus(), CoreEventTypes.POM_DELETED, mavenCoordinatesValidator);
    // Initial project validation
    Job.createSystem("Initial Maven coordinates validation", (ICoreRunnable) monitor -> mavenCoordinatesValidator.validateAllProjects())
        .schedule();
  }

  @Override
  public void stop(BundleContext bundleContext) throws Exception {
    // Make sure to remove listener
    this.eventBusHelper.unregister();
    MavenPlugin.context = null;
  }

  public static ILog getLog() {
    return Platform.getLog(context.getBundle());
  }

  public static void logInfo(String message) {
    getLog().log(new Status(IStatus.INFO, PLUGIN_ID, message));
  }

  public static void logError(String message) {
    getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
  }

  public static void logError(String message, Throwable e) {
    getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
  }

  public static void logWarning(String message, Throwable e) {
    getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message, e));
  }

  public static void logWarning(String message) {
    getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message));
  }

  private static EventBus eventBus;

  /**
   * Creates the bus on the first call; later calls return the same instance, the one start
   * subscribes the validator to for POM deletions.
   */
  public static EventBus getEventBus() {
    if (eventBus == null) {
      eventBus = new EventBus();
    }
    return eventBus;
  }

  /**
   * A fixed-size list holding only the Maven Central engine.
   */
  public static List<MavenSearchEngine> getSearchEngines() {
    return Arrays.asList(getMavenCentralEngine());
  }

  /**
   * Built on the first call and reused afterwards, so all callers share one engine and its
   * downloader.
   */
  public static MavenSearchEngine getMavenCentralEngine() {
    if (mavenCentral == null) {
      mavenCentral = createMavenCentral();
    }
    return mavenCentral;
  }

  private static MavenSearchEngine mavenCentral;

  /**
   * Offers two query types, labelled Advanced Search and Quick Search, each tied to its builder
   * class, and downloads artifacts through an AsyncMavenArtifactDownloader over a
   * MavenCentralClient.
   */
  private static MavenSearchEngine createMavenCentral() {
    List<QueryType> queryTypes = new ArrayList<QueryType>();
    queryTypes.add(new ReflectiveQueryType("Advanced Search", MavenCentralAdvancedSearchBuilder.class));
    queryTypes.add(new ReflectiveQueryType("Quick Search", MavenCentralQuickSearchBuilder.class));
    return new DefaultSearchEngine(MAVEN_CENTRAL, queryTypes, new AsyncMavenArtifactDownloader(MavenCentralClient.create()));
  }

  /**
   * Always true; nothing here turns tracking off.
   */
  public static boolean trackBuildTimes() {
    return true;
  }
}
