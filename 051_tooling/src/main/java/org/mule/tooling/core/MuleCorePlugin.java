/*
 * Activator for the core tooling plug-in. start stores the bundle context and the singleton, then
 * registers OSGi services: debug options, a fallback analytics service and a theme handler. It
 * also schedules background jobs that build the studio service context, load runtimes and featured
 * modules, bootstrap tooling and initialize each accessible workspace project, and it wires
 * workspace and classpath listeners to the event bus. Static accessors share that state with the
 * rest of the tooling. stop marks shutdown, cancels the bootstrap job, removes listeners and
 * clears the context, so helpers that read the context directly work only between start and stop.
 */
package org.mule.tooling.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.mule.tooling.core.externalNames.ExternalConfigsManager;
import org.mule.tooling.core.analytics.internal.LocalAnalyticsService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.JobGroup;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.css.swt.internal.theme.Theme;
import org.eclipse.equinox.internal.security.storage.friends.InternalExchangeUtils;
import org.eclipse.equinox.internal.security.storage.friends.PasswordProviderDescription;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.osgi.service.debug.DebugTrace;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.mule.tooling.core.action.IPostAllProjectsInitializedAction;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.auth.LoginManager;
import org.mule.tooling.core.classloader.MuleClassLoaderCache;
import org.mule.tooling.core.classloader.MuleClassLoaderUtils;
import org.mule.tooling.core.event.ClasspathEventsListener;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IErrorLoggedListener;
import org.mule.tooling.core.event.ThemeChangedEvent;
import org.mule.tooling.core.event.resource.ResourceEventPump;
import org.mule.tooling.core.impl.model.DomainUtils;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.PomDefaultsHandlerManager;
import org.mule.tooling.core.m2.internal.GuavaModelCache;
import org.mule.tooling.core.m2.internal.IMavenModelReader;
import org.mule.tooling.core.m2.internal.MavenModelReader;
import org.mule.tooling.core.m2.internal.ServerPomDefaultsHandlerManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectComponentManager;
import org.mule.tooling.core.module.DefaultModuleContributionManagerSupplier;
import org.mule.tooling.core.module.FeaturedModulesInitializer;
import org.mule.tooling.core.module.IModuleContributionManager;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.module.ModuleContributionManager;
import org.mule.tooling.core.module.ModuleContributionManagerSupplier;
import org.mule.tooling.core.module.internal.runner.ArtifactResolvingRunner;
import org.mule.tooling.core.module.runner.IArtifactResolvingRunner;
import org.mule.tooling.core.net.ConnectionManager;
import org.mule.tooling.core.net.DefaultStudioProxyManager;
import org.mule.tooling.core.net.StudioProxyAuthenticator;
import org.mule.tooling.core.net.StudioProxyAwareConnectionManager;
import org.mule.tooling.core.net.StudioProxyManager;
import org.mule.tooling.core.runtime.ClasspathContainerConfigurer;
import org.mule.tooling.core.runtime.JavaCoreClasspathContainerConfigurer;
import org.mule.tooling.core.runtime.Scheduler;
import org.mule.tooling.core.runtime.internal.ArtifactResolvingRunnerJobScheduler;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.MuleServerManager;
import org.mule.tooling.core.tooling.ToolingCacheExtension;
import org.mule.tooling.core.tooling.ToolingCachePathUtils;
import org.mule.tooling.core.tooling.ToolingClientBootstrap;
import org.mule.tooling.core.tooling.ToolingClientHelper;
import org.mule.tooling.core.tooling.ToolingRuntimeClientSupplier;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.core.utils.ExtensionModelLoader;
import org.mule.tooling.core.utils.JobUtils;
import org.mule.tooling.core.utils.ToolingClientExtensionModelLoader;
import org.mule.tooling.icons.IconsGenerator;
import org.mule.tooling.icons.SvgToPngConverter;
import org.mule.tooling.model.messageflow.ComponentIdGenerator;
import org.mule.tooling.model.messageflow.DefaultComponentIdGenerator;
import org.mule.tooling.osgi.services.analytics.IAnalyticsService;
import org.mule.tooling.utils.LazyValue;
import org.mule.tooling.utils.LoggingStatus;
import org.mule.tooling.utils.OsDetect;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The activator class controls the plug-in life cycle
 */
@SuppressWarnings("unused")
public class MuleCorePlugin implements BundleActivator {

  /**
   * Read with Boolean.getBoolean, so only the text "true" turns on the extension-model cache. When
   * it is on, setToolingClientCache fills in the cache path property below.
   */
  private static final String USE_TOOLING_CLIENT_EXTENSION_MODEL_CACHE = "org.mule.tooling.client.usecache";
  /**
   * Kept, defaulted or removed by setToolingClientCache, depending on whether the cache is
   * enabled.
   */
  private static final String TOOLING_CLIENT_EXTENSION_MODEL_CACHE_PATH = "tooling.client.ExtensionModelServiceCache.diskStore.path";
  /**
   * setToolingClientFiltering writes this back as "false" when it is unset, so the property is
   * always present after start.
   */
  private static final String FILTER_PARAMETERS_RESERVED_NAMES = "tooling.client.configuration.filter.parameters.reserved.names";

  /**
   * Extension point ids shared with other plug-ins. Inside this class only
   * EXTENSION_ID_FEATURED_MODULES_INITIALIZER is looked up, by createFeaturedModulesInitializer.
   */
  public static final String EXTENSION_ID_POST_IMPORT_ACTION = "org.mule.tooling.core.postImportActions";
  public static final String EXTENSION_ID_POST_INITIALIZE_PROJECT_ACTION = "org.mule.tooling.core.postProjectInitActions";
  public static final String EXTENSION_ID_DEPLOYMENT_STRATEGIES = "org.mule.tooling.core.deploymentStrategies";
  public static final String EXTENSION_ID_CONTAINER_BEHAVIOR = "org.mule.tooling.core.containerBehavior";
  public static final String EXTENSION_ID_BUILDER = "org.mule.tooling.core.builder";
  public static final String EXTENSION_ID_CONTRIBUTION = "org.mule.tooling.core.contribution";
  public static final String EXTENSION_ID_CONTRIBUTION_SET = "org.mule.tooling.core.contributionset";
  public static final String EXTENSION_ID_CATEGORIES = "org.mule.tooling.module";
  public static final String EXTENSION_ID_CONTRIBUTION_HANDLER = "org.mule.tooling.core.contributionhandler";
  public static final String EXTENSION_ID_DOCUMENT_FACTORY = "org.mule.tooling.core.documentFactory";
  public static final String EXTENSION_ID_SERVERS = "org.mule.tooling.runtime";
  public static final String EXTENSION_ID_FEATURED_MODULES_INITIALIZER = "org.mule.tooling.core.featuredModulesInitializer";
  public static final String EXTENSION_ID_EVALUATOR = "org.mule.tooling.core.evaluator";

  /**
   * collectPostProjectsInitActions instantiates each contribution from its "class" attribute. The
   * actions run after the project initialization group is handed to JobUtils.
   */
  private static final String POST_PROJECTS_INITIALIZED_EXTENSION_ID = "org.mule.tooling.core.postAllProjectsInitializedActions";
  private static final String POST_PROJECTS_INITIALIZED_EXTENSION_PROPERTY_NAME = "class";
  private static final String POST_PROJECTS_INITIALIZED_LOADING_CONTRIBUTION_ERROR =
      "Could not load the Post all projects initialized extension point contribution";

  /**
   * Prepended by logProblem: logProblem("loading x", t) logs "There was a problem loading x".
   */
  private static final String PROBLEM_LOG_PREFIX = "There was a problem ";

  /**
   * Together these form the bundle classpath resource /blocklist/block.list that
   * initializeBlocklistedArtifacts reads.
   */
  private static final String BLOCKLIST_DIRECTORY = "blocklist";
  private static final String BLOCK_LIST_FILENAME = "block.list";

  // The plug-in ID
  public static final String PLUGIN_ID = "org.mule.tooling.core";
  /**
   * Resolves to "org.mule.tooling.core.context".
   */
  public static final String STUDIO_ROOT_CONTEXT = PLUGIN_ID + ".context";

  // The shared instance
  private static MuleCorePlugin instance;

  /**
   * Option paths for the tracer from debugTracer. For example, MAVEN_REPO_POPULATE_ID is
   * "/debug/maven-repo-populate".
   */
  public static final String DEBUG = "/debug";
  public static final String MAVEN_REPO_POPULATE_ID = DEBUG + "/maven-repo-populate";
  public static final String REPOSITORY_LISTENER_ID = DEBUG + "/repository-listener";
  public static final String CLASSPATH_CONTAINER_ID = DEBUG + "/classpath-container";
  public static final String CLASSPATH_CACHE_ID = DEBUG + "/classpath-cache";
  public static final String MULE_PROJECT_ID = DEBUG + "/mule-project";
  public static final String MULE_PROJECT_TRACE_ID = DEBUG + "/mule-project-trace";

  /**
   * Used both as the preference node and as the key prefix, giving the key
   * "org.eclipse.equinox.security.preferences.disabledProviders".
   */
  private static final String EQUINOX_SECURITY_BUNDLE_ID = "org.eclipse.equinox.security";
  /**
   * isUIPromptSecureStoragePasswordProviderBeingUsed compares this id against the first password
   * provider that is not disabled.
   */
  private static final String UI_PROMPT_PASSWORD_PROVIDER_ID = "org.eclipse.equinox.security.ui.defaultpasswordprovider";

  /**
   * Serves as both the instance-scope node name and the boolean key inside it that records that
   * the check was settled.
   */
  public static final String WINDOWS_DEFENDER_CHECK = "org.mule.tooling.core.windowsdefender";

  // The context
  private static BundleContext context;
  /**
   * Cache filled either by the lookup in getAnalyticsService or by setAnalyticsService. It is not
   * cleared in stop.
   */
  private static IAnalyticsService analyticsService;
  /**
   * Built on first call to getCoreImages from the bundle context.
   */
  private static MuleCoreImages coreImages;
  /**
   * Starts empty, so the first theme event with a non-empty id always fires a ThemeChangedEvent.
   */
  private String activeThemeId = "";
  /**
   * Filled once in start and handed out by getBlocklistedArtifacts as the same mutable set.
   */
  private final Set<String> blocklistedArtifacts = new HashSet<>();

  /**
   * Holder idiom: the JVM initializes this nested class only on the first call to
   * getScopedPreferenceStore, so both stores below are built at that moment and only once.
   */
  private static class ScopedPreferenceStoreHolder {

    /**
     * Instance-scope preference store for this plug-in id, returned by getScopedPreferenceStore.
     */
    private static ScopedPreferenceStore mavenPreferences = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);

    static {
      // This store lives only in the local variable. What remains is the side effect of the next
      // call.
      ScopedPreferenceStore m2eclipse = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.mule.tooling.maven.ui");
      m2eclipse.getPreferenceNodes(true); // make sure we have an instance of
                                          // defaults so we can set default
                                          // values
    }

    private static ScopedPreferenceStore getStore() {
      return mavenPreferences;

    }

  }

  private static StudioDesignContextProvider designContextProvider;

  static {

    // Runs when the class is loaded, before start, so any code reading "mule.studio" sees "true"
    // once this activator is loaded.
    System.setProperty("mule.studio", "true");
  }

  /**
   * Read once at class load from "studio.test". parseBoolean gives false when the property is
   * absent. When it is true, start skips the Windows Defender check, the runtime and module
   * loading jobs and the tooling bootstrap.
   */
  private static boolean runningTests =
      Boolean.parseBoolean(System.getProperties().getProperty("studio.test"));
  public static final String INIT_RUNTIMES_JOB_NAME = "Initializing runtimes";
  public static final String INIT_STUDIO_CONTEXT_INSTANCES_JOB_NAME = "Init studio context instances";

  /**
   * Set to true at the start of stop and never reset. From then on getContextValue returns empty
   * instead of touching the studio context.
   */
  private static AtomicBoolean isShuttingDown = new AtomicBoolean(false);

  private MuleClassLoaderCache muleClassloaderCache;
  private ResourceEventPump resourceEventPump;
  /**
   * Must be filled before initializeMuleProjects registers the callback that runs these actions.
   */
  private final List<IPostAllProjectsInitializedAction> postProjectsInitActions = new ArrayList<>();
  /**
   * Handle that unregisterDebugOptionsListener needs in order to remove the listener.
   */
  private ServiceRegistration<DebugOptionsListener> debugRegistration;
  /**
   * Replaced on every optionsChanged call. It stays null until the first one.
   */
  private DebugTrace tracer;
  /**
   * Kept so that stop can cancel this job and wait for it.
   */
  private Job bootstrapInitializationJob;
  private ProjectOpenCloseEventListener projectOpenCloseListener;

  public MuleCorePlugin() {

  }

  /**
   * Returns null until start reaches the line that creates the cache.
   */
  public MuleClassLoaderCache getMuleRuntimeClassloaderCache() {
    return muleClassloaderCache;
  }

  public static BundleContext getContext() {
    return context;
  }

  public static MuleCorePlugin getInstance() {
    return instance;
  }

  public static ScopedPreferenceStore getScopedPreferenceStore() {
    return ScopedPreferenceStoreHolder.getStore();
  }

  @Override
  public void start(BundleContext bundleContext) throws Exception {
    // The context and the singleton are set first because later steps read them: the service
    // registrations, the studio context built in a job and getLog.
    MuleCorePlugin.context = bundleContext;
    instance = this;
    registerDebugOptionsListener(MuleCorePlugin.context);

    // The Windows Defender prompt only runs outside tests.
    if (!runningTests()) {
      checkWindowsDefenderStatus();
    }

    // Registered early so the fallback analytics service exists before the theme handler and other
    // code track records.
    registerAnalyticsService(bundleContext);

    // This call and the next only schedule jobs. One builds the JAXB helper and the other builds
    // the studio Eclipse context off the calling thread.
    initializeJAXBContextHelper();
    scheduleInitDependencies();

    // Runs synchronously, so the M2_REPO classpath variable is settled before projects are
    // initialized below.
    setM2RepoVariable();

    // Sets the tooling-client system properties synchronously, before the bootstrap job is
    // scheduled on the next lines.
    setupToolingClient();

    if (!runningTests()) {
      scheduleInitializeDefaultExtensionsJob();
      scheduleToolingBootstrapInitialization();
    }

    this.muleClassloaderCache = new MuleClassLoaderCache();

    // Loads the block list synchronously, before projects are initialized.
    initializeBlocklistedArtifacts(bundleContext);
    MuleClassLoaderUtils.init();
    MavenResourceUtils.getEmptySettingsFile();

    // Has to come before initializeMuleProjects, whose completion callback runs the actions
    // collected here.
    collectPostProjectsInitActions();

    // Schedules one initialization job per accessible project and hands the group to JobUtils
    // along with the post-initialization callback.
    initializeMuleProjects();

    addThemeChangerListener();

    JavaCore.addElementChangedListener(new ClasspathEventsListener());

    // The pump is added with the workspace's default event mask and forwards resource changes to
    // the event bus.
    resourceEventPump = new ResourceEventPump(getEventBus());
    ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceEventPump);
    projectOpenCloseListener = new ProjectOpenCloseEventListener(getEventBus());
    // The open/close listener receives only POST_CHANGE events. It is the listener that stop
    // removes.
    ResourcesPlugin.getWorkspace().addResourceChangeListener(projectOpenCloseListener, IResourceChangeEvent.POST_CHANGE);
    // Keeps the names declared in the configurations inside classpath jars: it listens to jars being added
    // and removed and to projects being opened and closed from here on.
    ExternalConfigsManager.getInstance();
    // Two listeners share ON_MULE_PROJECT_EVENT, and a third handles DOMAIN_CHANGED. They are
    // registered last, after the pumps that feed these events have been added.
    getEventBus().registerListener(CoreEventTypes.ResourceEvents.ON_MULE_PROJECT_EVENT,
                                   new BuildApplicationsOnWorkspaceChangesListener());

    getEventBus().registerListener(CoreEventTypes.ResourceEvents.ON_MULE_PROJECT_EVENT,
                                   new DomainUtils.DomainExtensionsValidator());
    getEventBus().registerListener(CoreEventTypes.DOMAIN_CHANGED,
                                   new DomainUtils.DomainResolutionValidator());
  }

  /**
   * Serves IAnalyticsService with the local records file when no other bundle serves it, so that
   * AnalyticsRecordsFactory...track() keeps its records.
   */
  private void registerAnalyticsService(BundleContext bundleContext) {
    // Another bundle's registration takes precedence, so the local file-backed service is only a
    // fallback.
    if (bundleContext.getServiceReference(IAnalyticsService.class) != null) {
      return;
    }
    // getDataFile returns null when the framework offers no file system support. In that case no
    // fallback service is registered.
    File records = bundleContext.getDataFile("analytics/records.jsonl");
    if (records != null) {
      bundleContext.registerService(IAnalyticsService.class, new LocalAnalyticsService(records.toPath()), null);
    }
  }

  private void checkWindowsDefenderStatus() {

    // Runs only on Windows, and only until the preference flag is stored.
    if (OsDetect.isWindows()) {
      IEclipsePreferences mPC = InstanceScope.INSTANCE.getNode(WINDOWS_DEFENDER_CHECK);
      boolean checked = mPC.getBoolean(WINDOWS_DEFENDER_CHECK, false);
      if (!checked) {
        // System job, so the dialog and the exclusion commands run off the activator thread. An
        // IOException from detection or from the commands is only logged.
        Job checkWD = Job.createSystem("Check Windows Defender Status", monitor -> {
          try {
            if (WindowsDefenderChecker.isWindowsDefenderActive()) {
              List<Path> paths = WindowsDefenderChecker.getStudioImportanPaths();
              String folders = StringUtils.join(paths, "\n");
              QuestionDialog dialog = QuestionDialog.show("Windows Defender exclusions", "Your performance could be affected by Windows Defender real time scanning. Do you wish to exclude the following items? \n"
                  + "\n" + "Folders:\n" + folders + "\n" + "Processes:\n" + "AnypointStudio.exe" + "\n"
                  + "\n" + "NOTE: Administrator privileges are needed.", "Remember my decision", null, null);

              // A true status means the user accepted, and both exclusion commands then run.
              boolean doit = dialog.getStatus();

              if (doit) {
                WindowsDefenderChecker.runExcludePathsCommand();
                WindowsDefenderChecker.runExcludeProcessCommand();
              }
              // The flag is stored when the user accepted or ticked "Remember my decision". For
              // example, declining without the toggle stores nothing, so the question comes back
              // on the next start.
              if (doit || dialog.getToggleState()) {
                mPC.putBoolean(WINDOWS_DEFENDER_CHECK, true);
                try {
                  // flush writes the flag to disk immediately, not at shutdown.
                  mPC.flush();
                } catch (BackingStoreException e) {
                  MuleCorePlugin.logError("Failed to save the Windows Defender information to the configuration preference",
                                          e);
                }
              }
            }
          } catch (IOException e) {
            MuleCorePlugin.logError("Windows Defender information couldn't be retrieved", e);
          }
        });
        checkWD.setPriority(Job.SHORT);
        checkWD.schedule();
      }

    }

  }

  private void collectPostProjectsInitActions() {
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    // With no extension registry, no actions are collected.
    if (registry != null) {
      for (IConfigurationElement configurationElement : registry
          .getConfigurationElementsFor(POST_PROJECTS_INITIALIZED_EXTENSION_ID)) {
        try {
          // Each contribution is created from its "class" attribute. A contribution that throws
          // CoreException is logged and left out, and the remaining ones are still loaded.
          IPostAllProjectsInitializedAction behaviorImpl =
              (IPostAllProjectsInitializedAction) IPostAllProjectsInitializedAction.class
                  .cast(configurationElement.createExecutableExtension(POST_PROJECTS_INITIALIZED_EXTENSION_PROPERTY_NAME));

          postProjectsInitActions.add(behaviorImpl);
        } catch (CoreException e) {
          MuleCorePlugin.logError(POST_PROJECTS_INITIALIZED_LOADING_CONTRIBUTION_ERROR, e);
        }
      }
    }
  }

  private void initializeMuleProjects() {
    // All per-project jobs join this group so that the group's end can be awaited as one unit.
    JobGroup jobGroup = JobUtils.createJobGroup("Project initialization", 4);
    // Only accessible projects get a job, and each job calls MuleRuntime.create for its project.
    // peek attaches the group before forEach schedules the job.
    Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects()).filter(IResource::isAccessible)
        .map(project -> Job.create("Initializing project " + project.getName(), (ICoreRunnable) monitor -> {
          MuleRuntime.create(project);
        })).peek(job -> job.setJobGroup(jobGroup)).forEach(Job::schedule);

    // The job manager is resumed here unless the secure-storage UI prompt provider is the first
    // active one.
    if (!isUIPromptSecureStoragePasswordProviderBeingUsed()) {
      Job.getJobManager().resume();
    }
    // The callback sleeps 60000 ms, then runs each collected action in registration order.
    JobUtils.waitUntilJobGroupEnds(jobGroup, 0, () -> {
      try {
        Thread.sleep(60000);
      } catch (InterruptedException e) {
        // Thread.interrupted clears the interrupt flag, so an interrupt only cuts the sleep short
        // and the actions still run.
        Thread.interrupted();
      }
      postProjectsInitActions.forEach(IPostAllProjectsInitializedAction::execute);
    });
  }

  /**
   * Returns true only when the disabled-providers preference is non-empty and the first provider
   * not in it is the UI prompt provider. For disabled "a" and providers [a, ui-prompt, b], the
   * active list is [ui-prompt, b], so the result is true. With an empty preference, splitModuleIds
   * returns null and the result is false whatever the provider order.
   */
  private boolean isUIPromptSecureStoragePasswordProviderBeingUsed() {
    Set<String> disabledPasswordProviders = getDisabledModules();
    if (disabledPasswordProviders == null) {
      return false;
    }
    List<PasswordProviderDescription> passwordProviders = InternalExchangeUtils.passwordProvidersFind();

    List<PasswordProviderDescription> activePasswordProviders = passwordProviders.stream()
        .filter(provider -> !disabledPasswordProviders.contains(provider.getId()))
        .collect(Collectors.toList());

    if (!activePasswordProviders.isEmpty() &&
        UI_PROMPT_PASSWORD_PROVIDER_ID.equals(activePasswordProviders.get(0).getId())) {
      return true;
    }
    return false;
  }

  private Set<String> getDisabledModules() {
    // The configuration scope is searched before the default scope, with "" as the fallback when
    // neither holds the key.
    IScopeContext[] scopes = {ConfigurationScope.INSTANCE, DefaultScope.INSTANCE};
    IPreferencesService preferencesService = Platform.getPreferencesService();
    String defaultPreferenceValue = "";
    String tmp = preferencesService.getString(EQUINOX_SECURITY_BUNDLE_ID,
                                              EQUINOX_SECURITY_BUNDLE_ID +
                                                  ".preferences.disabledProviders",
                                              defaultPreferenceValue, scopes);
    Set<String> disabledModules = splitModuleIds(tmp);
    return disabledModules;
  }

  /**
   * Returns null for null or empty input. Otherwise it splits on commas without trimming, so "x,
   * y" yields "x" and " y", and duplicate ids collapse into one entry.
   */
  private Set<String> splitModuleIds(String joinedModuleIds) {
    if (joinedModuleIds == null || joinedModuleIds.isEmpty()) {
      return null;
    }
    HashSet<String> modules = new HashSet<>();
    String[] disabledProviders = joinedModuleIds.split(",");
    for (String disabledProvider : disabledProviders) {
      modules.add(disabledProvider);
    }
    return modules;
  }

  private void initializeJAXBContextHelper() {
    // System job at INTERACTIVE priority whose only work is calling
    // JAXBContextHelper.getInstance().
    JobUtils.schedule("Initializing XML/Java binding", (__) -> JAXBContextHelper.getInstance(), 0, job -> {
      job.setSystem(true);
      job.setPriority(Job.INTERACTIVE);
    });
  }

  private void scheduleToolingBootstrapInitialization() {
    // The cancel check follows the default-server lookup because stop cancels this job. Throwing
    // OperationCanceledException ends the job as canceled without building the bootstrap.
    bootstrapInitializationJob = Job.createSystem("Tooling Bootstrap Initialization", (monitor) -> {
      IServerDefinition defaultServer = getServerManager().getServerDefinition(CoreUtils.getDefaultServerRuntimeId());
      if (monitor.isCanceled()) {
        throw new OperationCanceledException();
      }
      ToolingClientBootstrap.buildToolingBootstrap(defaultServer.getVersionWithSuffix());
    });
    // LONG priority places this job behind shorter jobs in the scheduler.
    bootstrapInitializationJob.setPriority(Job.LONG);
    bootstrapInitializationJob.schedule();
  }

  private void setupToolingClient() {
    setToolingClientCache();
    setToolingClientFiltering();
  }

  private void setToolingClientCache() {
    // Example: with usecache=true and no path property, the absolute ToolingCachePathUtils path is
    // stored and the extensions install into it. With usecache absent or false, the path property
    // is removed, including a value passed on the command line.
    boolean useToolingClientCache = Boolean.getBoolean(USE_TOOLING_CLIENT_EXTENSION_MODEL_CACHE);
    if (useToolingClientCache) {
      String defaultCachePath = getDefaultExtensionModelsCachePath().toFile().getAbsolutePath();
      String extensionModelCachePath =
          System.getProperties().getProperty(TOOLING_CLIENT_EXTENSION_MODEL_CACHE_PATH, defaultCachePath);
      System.getProperties().put(TOOLING_CLIENT_EXTENSION_MODEL_CACHE_PATH, extensionModelCachePath);

      populateToolingClientCache(extensionModelCachePath);
    } else {
      System.getProperties().remove(TOOLING_CLIENT_EXTENSION_MODEL_CACHE_PATH);
    }
  }

  private void setToolingClientFiltering() {
    String filterParametersReserveNames = System.getProperty(FILTER_PARAMETERS_RESERVED_NAMES, "false");
    System.setProperty(FILTER_PARAMETERS_RESERVED_NAMES, filterParametersReserveNames);
  }

  private IPath getDefaultExtensionModelsCachePath() {
    return ToolingCachePathUtils.getCachePath();
  }

  private void populateToolingClientCache(String extensionModelCachePath) {
    try {
      // The path is used as given. Each ToolingCacheExtension installs into it in turn.
      File toolingCache = new File(extensionModelCachePath);
      ToolingCacheExtension.getExtensions()
          .forEach(x -> x.installInto(toolingCache));
    } catch (Exception ex) {
      // The first exception stops forEach, so extensions after the failing one are not installed.
      // Startup goes on with only a warning.
      logWarning("Unexpected error while copying tooling cache. This will not affect studio functionality but it may take longer to start the first time.",
                 ex);
    }
  }

  private void scheduleInitDependencies() {
    // The job's only work is calling getStudioContext, which builds the studio Eclipse context on
    // first use.
    Job initDependenciesJob = new Job(INIT_STUDIO_CONTEXT_INSTANCES_JOB_NAME) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        getStudioContext();
        return Status.OK_STATUS;
      }
    };
    // Marked as a system, non-user job so it stays out of progress dialogs.
    initDependenciesJob.setSystem(true);
    initDependenciesJob.setUser(false);
    initDependenciesJob.setPriority(Job.SHORT);
    initDependenciesJob.schedule();
  }

  public static boolean runningTests() {
    return runningTests;
  }

  private void scheduleInitializeDefaultExtensionsJob() {
    // Filled by the runtime job and read in its done listener. done runs after run returns, so the
    // listener sees every added definition.
    List<IServerDefinition> serverDefinitions = new ArrayList<IServerDefinition>();
    Job initRuntimesJob = new Job(INIT_RUNTIMES_JOB_NAME) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        serverDefinitions.addAll(MuleCorePlugin.getServerManager().getServerDefinitions());
        return Status.OK_STATUS;
      }
    };
    initRuntimesJob.setUser(false);
    initRuntimesJob.setPriority(Job.LONG);
    // done fires whether the job succeeded, failed or was canceled. On failure the list may be
    // empty, and then no module jobs are scheduled.
    initRuntimesJob.addJobChangeListener(new JobChangeAdapter() {

      @Override
      public void done(IJobChangeEvent event) {
        IModuleContributionManager contributionManager = ModuleContributionManager.getInstance();
        // Throws IllegalStateException when no initializer is contributed. In that case no
        // per-server job is scheduled.
        FeaturedModulesInitializer featuredModulesInitializer = createFeaturedModulesInitializer();

        serverDefinitions
            .forEach(serverDefinition -> scheduleFeaturedModulesLoad(featuredModulesInitializer, serverDefinition,
                                                                     contributionManager));
      }
    });
    initRuntimesJob.schedule();
  }

  private void scheduleFeaturedModulesLoad(FeaturedModulesInitializer featuredModulesInitializer,
                                           IServerDefinition serverDefinition,
                                           IModuleContributionManager contributionManager) {
    // One job per server definition, labeled with that server's label and sharing the single
    // initializer and contribution manager.
    Job initJob = new Job("Loading modules for " + serverDefinition.getLabel()) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        featuredModulesInitializer.loadModulesFor(serverDefinition, contributionManager, monitor);
        return Status.OK_STATUS;
      }
    };
    initJob.setUser(false);
    initJob.setPriority(Job.LONG);
    initJob.schedule();
  }

  private FeaturedModulesInitializer createFeaturedModulesInitializer() {
    // Only the first contribution is used. A null or empty result is an error.
    List<FeaturedModulesInitializer> moduleHandlerFactory =
        CoreUtils.getExtensionPointObjects(EXTENSION_ID_FEATURED_MODULES_INITIALIZER,
                                           FeaturedModulesInitializer.class);
    if (moduleHandlerFactory == null || moduleHandlerFactory.isEmpty()) {
      throw new IllegalStateException(String
          .format("Couldn't find any [%s] modules to load", EXTENSION_ID_FEATURED_MODULES_INITIALIZER));
    }
    return moduleHandlerFactory.get(0);
  }

  /**
   * Add a listener that tracks theme changes and fires a theme changed event when the active theme differs.
   */
  private void addThemeChangerListener() {
    Dictionary<String, String> properties = new Hashtable<String, String>();
    // Limits the handler to the theme manager's themeChanged topic.
    properties.put("event.topics", "org/eclipse/e4/ui/css/swt/theme/ThemeManager/themeChanged");
    context.registerService(EventHandler.class, new EventHandler() {

      @Override
      public void handleEvent(Event event) {
        // Analytics are tracked on every event. The ThemeChangedEvent fires only when the id
        // differs from the last one seen. Re-applying the same theme therefore tracks a record but
        // fires no event.
        Theme theme = (Theme) event.getProperty("theme");
        AnalyticsRecordsFactory.single(Events.CHANGE_THEME, "themeName",
                                       theme.getLabel())
            .track();
        String currentTheme = theme.getId();
        if (!activeThemeId.equals(currentTheme)) {
          EventBus eventBus = getEventBus();
          ThemeChangedEvent themeChangedEvent = new ThemeChangedEvent();
          eventBus.fireEvent(themeChangedEvent);

          // Updated after the event fires, so the next comparison uses the theme just applied.
          activeThemeId = currentTheme;

        }

      }
    }, properties);
  }


  public void registerDebugOptionsListener(BundleContext context) {
    Dictionary<String, String> properties = new Hashtable<String, String>(2);
    // LISTENER_SYMBOLICNAME ties the listener to this plug-in's options. Each change builds a
    // fresh tracer.
    properties.put(DebugOptions.LISTENER_SYMBOLICNAME, PLUGIN_ID);
    debugRegistration = context.registerService(DebugOptionsListener.class, new DebugOptionsListener() {

      @Override
      public void optionsChanged(DebugOptions options) {
        tracer = options.newDebugTrace(PLUGIN_ID);

      }
    }, properties);
  }

  /**
   * Requires a prior registerDebugOptionsListener, and clears the handle after unregistering.
   */
  public void unregisterDebugOptionsListener() {
    debugRegistration.unregister();
    debugRegistration = null;
  }


  @Override
  public void stop(BundleContext bundleContext) throws Exception {
    // Set first, so concurrent getContextValue calls return empty while shutdown proceeds.
    isShuttingDown.set(true);
    if (bootstrapInitializationJob != null) {
      // Cancels the bootstrap job and waits at most 3000 ms for it. SafeRunner logs any exception,
      // including an interrupted join, instead of letting it abort stop.
      SafeRunner.run(() -> {
        bootstrapInitializationJob.cancel();
        bootstrapInitializationJob.join(3000, new NullProgressMonitor());
      });
    }
    unregisterDebugOptionsListener();
    if (projectOpenCloseListener != null) {
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(projectOpenCloseListener);
    }
    // Cleared after the listeners are removed. From here getLog falls back to stderr, and
    // getAnalyticsService throws unless a service is already cached.
    MuleCorePlugin.context = null;

    // The component manager is stopped only if it is active.
    MuleProjectComponentManager.retrieveIfActive().ifPresent(MuleProjectComponentManager::stop);

    ToolingClientBootstrap.dispose();
  }


  /**
   * Order of precedence: an existing M2_REPO classpath variable wins, then the M2_REPO environment
   * variable, then ~/.m2/repository. With no variable set, no environment value and home /h,
   * /h/.m2/repository is used only if it exists as a directory. A path from the environment
   * variable is not checked.
   */
  private void setM2RepoVariable() {
    String m2RepoEnvVar = System.getenv("M2_REPO");

    File m2Repo = null;

    IPath m2RepoClasspathVariable = JavaCore.getClasspathVariable("M2_REPO");

    if (m2RepoClasspathVariable != null) {
      return;
    }

    if (m2RepoEnvVar != null) {
      m2Repo = new File(m2RepoEnvVar);
    } else {
      String userHome = System.getProperty("user.home");
      if (userHome == null) {
        logWarning("'user.home' property is not set. M2_REPO variable won't be set");
        return;
      }

      File possibleM2Repo = new File(userHome, ".m2" + File.separator + "repository");
      if (!possibleM2Repo.exists() || !possibleM2Repo.isDirectory()) {
        logWarning(possibleM2Repo.getPath() + " does not exist or contain a maven repository");
        return;
      }
      m2Repo = possibleM2Repo;
    }

    try {
      String path = m2Repo.getPath();
      logInfo("Configuring M2_REPO variable with value: " + path);
      JavaCore.setClasspathVariable("M2_REPO", new org.eclipse.core.runtime.Path(path), new NullProgressMonitor());
    } catch (JavaModelException e) {
      logError("Setting M2_REPO variable in workspace failed.", e);
    }
  }

  public static void logError(String message, Throwable t) {
    // Each log helper goes through getLog, so messages reach the bundle log while started and
    // stderr otherwise.
    getLog().log(createLoggingStatus(IStatus.ERROR, message, t));
  }

  public static void logProblem(String problem, Throwable t) {
    logError(PROBLEM_LOG_PREFIX + problem, t);
  }

  /**
   * Logs first, then fires ON_ERROR_LOGGED so registered IErrorLoggedListener handlers receive the
   * same message and throwable.
   */
  public static void logErrorAndShowErrorSense(final String message, final Throwable t) {
    logError(message, t);
    getEventBus().fireEvent(new IEvent<IErrorLoggedListener>() {

      @Override
      public EventType<IErrorLoggedListener> getAssociatedType() {
        return CoreEventTypes.ON_ERROR_LOGGED;
      }

      @Override
      public void dispatch(IErrorLoggedListener handler) {
        handler.onErrorLogged(message, t);
      }
    });

  }

  public static void logWarning(String message, Throwable t) {
    getLog().log(createLoggingStatus(IStatus.WARNING, message, t));
  }

  public static void logWarning(String message) {
    getLog().log(createLoggingStatus(IStatus.WARNING, message, null));
  }

  public static void logInfo(String message) {
    getLog().log(createLoggingStatus(IStatus.INFO, message, null));
  }

  public static void logError(String message) {
    getLog().log(createLoggingStatus(IStatus.ERROR, message, null));
  }

  /**
   * Besides logging, hands the coded status to the handler the debug plug-in registers for it. A
   * CoreException from that handler is swallowed.
   */
  public static void logError(int code, String message, Throwable throwable) {
    IStatus status = createLoggingStatus(IStatus.ERROR, code, message, throwable);
    getLog().log(status);
    IStatusHandler buildHandler = DebugPlugin.getDefault().getStatusHandler(status);
    try {
      buildHandler.handleStatus(status, null);
    } catch (CoreException e) {
      // do nothing
    }
  }

  private static IStatus createLoggingStatus(int type, String message, Throwable t) {
    return new LoggingStatus(type, PLUGIN_ID, message, t);
  }

  private static IStatus createLoggingStatus(int type, int code, String message, Throwable throwable) {
    return new LoggingStatus(type, PLUGIN_ID, code, message, throwable);
  }

  /**
   * Public counterpart of createLoggingStatus, for callers that build a status without logging it.
   */
  public static IStatus createStatus(int type, String message, Throwable throwable) {
    return new LoggingStatus(type, PLUGIN_ID, message, throwable);
  }

  public static void openError(Shell shell, String title, String message) {
    // Opens a modal error dialog with no extra style bits.
    MessageDialog.open(MessageDialog.ERROR, shell, title, message, SWT.NONE);
  }

  /**
   * Fallback log used when no bundle context is set. It prints the message and stack trace to
   * stderr, ignores listeners and reports no bundle.
   */
  private static class STDLog implements ILog {

    private static ILog logger = new STDLog();


    public STDLog() {}

    @Override
    public void addLogListener(ILogListener listener) {

    }

    @Override
    public Bundle getBundle() {
      return null;
    }

    @Override
    public void log(IStatus status) {
      System.err.println(status.getMessage());
      if (status.getException() != null) {
        status.getException().printStackTrace();
      }
    }

    @Override
    public void removeLogListener(ILogListener listener) {


    }
  }

  public static ILog getLog() {
    // Uses the platform log for this bundle while the context is set, and the static stderr logger
    // before start or after stop.
    return (ILog) Optional.ofNullable(context)
        .map(ctx -> Platform.getLog(ctx.getBundle()))
        .orElseGet(() -> STDLog.logger);
  }

  public static IMuleModuleManager getModuleManager() {
    // Fails with ComponentNotAvailableInContext when the current design context has no project,
    // instead of returning null.
    IMuleProject muleProject = getDesignContext().getMuleProject();
    if (muleProject == null) {
      throw new ComponentNotAvailableInContext("Mule project is null in design context");
    }
    return muleProject.getModuleManager();
  }

  public static MuleServerManager getServerManager() {
    return MuleServerManager.instance();
  }

  public static IEclipseContext getStudioContext() {
    // Goes through the static studioContext holder, which builds the context with
    // initStudioContext.
    return studioContext.getOrCompute();
  }

  public static <T> Optional<T> getContextValue(Class<T> clazz) {
    // After stop has begun, returns empty without touching the context. Otherwise the lookup can
    // trigger the first build of the context.
    if (!isShuttingDown.get()) {
      return Optional.ofNullable(getStudioContext().get(clazz));
    } else {
      return Optional.empty();
    }
  }

  public static <T> T requireContextValue(Class<T> clazz) {
    // Turns an empty result, including during shutdown, into IllegalStateException with the class
    // name.
    return getContextValue(clazz)
        .orElseThrow(() -> new IllegalStateException("No instance available for " + clazz.getCanonicalName()));
  }

  private static IEclipseContext initStudioContext() {
    // Needs the bundle context set by start, so it must not run before start or after stop.
    IEclipseContext context = EclipseContextFactory.createServiceContext(MuleCorePlugin.getContext());
    initializeDependencies(context);

    return context;
  }

  public static File getPersistenceRoot() {
    // getDataFile("") yields the root of this bundle's persistent data area. It reads the context
    // directly, so it only works while started.
    return MuleCorePlugin.getContext().getDataFile("");
  }

  public static MuleCoreImages getCoreImages() {
    // Built on first request from the current bundle context.
    if (coreImages == null) {
      coreImages = new MuleCoreImages(getContext());
    }
    return coreImages;
  }

  public static EventBus getEventBus() {
    return UtilsPlugin.getEventBus();
  }

  public static StudioDesignContext getDesignContext() {
    return getContextProvider().getContext();
  }

  public static StudioDesignContext getDefaultDesignContext() {
    return getContextProvider().getDefaultContext();
  }

  public static StudioDesignContext createLocalThreadDesignContext(IMuleProject muleProject, EditingScope editingScope) {
    return getContextProvider().createLocalThread(muleProject, editingScope);
  }

  /**
   * Package-private. The provider is created on first access and reused afterwards.
   */
  static StudioDesignContextProvider getContextProvider() {
    if (designContextProvider == null) {
      designContextProvider = new StudioDesignContextProvider();
    }
    return designContextProvider;
  }

  private void initializeBlocklistedArtifacts(BundleContext context) {
    try {
      // Read from the bundle classpath, not from the workspace. A missing resource gives a null
      // stream and only a warning.
      try (InputStream blocklistStream =
          getClass().getResourceAsStream("/" + BLOCKLIST_DIRECTORY + "/" + BLOCK_LIST_FILENAME)) {
        if (blocklistStream != null) {
          List<?> lines = IOUtils.readLines(blocklistStream);

          for (Object lineObj : lines) {
            // Lines are trimmed, and blank or "#" lines are skipped. For example, "  # note" is
            // ignored and " g:a " is stored as "g:a".
            String line = ((String) lineObj).trim();

            final boolean ignoreLine = StringUtils.isBlank(line) || line.startsWith("#");

            if (!ignoreLine) {
              blocklistedArtifacts.add(line);
            }
          }

        } else {
          logWarning("Could not find block list file: " + "/" + BLOCKLIST_DIRECTORY + "/" + BLOCK_LIST_FILENAME, null);
        }
      }
    } catch (Throwable t) {
      // Any Throwable while reading is logged with the bundle's symbolic name, and startup
      // continues with whatever entries were already added.
      logError("Cannot access bundle "
          + (context.getBundle() != null ? context.getBundle().getSymbolicName() : "<not available>")
          + " to retrieve block list file /" + BLOCKLIST_DIRECTORY + "/" + BLOCK_LIST_FILENAME,
               t);
    }
  }

  public Set<String> getBlocklistedArtifacts() {
    return blocklistedArtifacts;
  }

  public static IAnalyticsService getAnalyticsService() {
    // Looked up lazily by class name. If no service is registered, it returns null and tries again
    // on the next call. Once cached, the value is returned even after stop.
    if (analyticsService == null) {
      if (context == null) {
        throw new IllegalStateException("Cannot request " + IAnalyticsService.class.getSimpleName()
            + " before plugin was started or after it was disposed.");
      }
      final ServiceReference<?> serviceReference = context.getServiceReference(IAnalyticsService.class.getName());
      if (serviceReference != null) {
        analyticsService = (IAnalyticsService) context.getService(serviceReference);
      }
    }
    return analyticsService;
  }

  public static IAnalyticsService setAnalyticsService(IAnalyticsService newService) {
    // Replaces the cached service and returns the previous one, so a caller can install another
    // service and later restore the original.
    IAnalyticsService previousValue = analyticsService;
    analyticsService = newService;
    return previousValue;
  }

  private static void initializeDependencies(IEclipseContext context) {
    // Entries built with helper.create are produced by the helper from the context. The others are
    // supplied as ready instances or shared singletons.
    final EclipseContextHelper helper = EclipseContextHelper.createHelper(context);

    helper.configureInstance(EventBus.class, getEventBus());
    helper.configureInstance(ClasspathContainerConfigurer.class, new JavaCoreClasspathContainerConfigurer());
    helper.configureInstance(StudioProxyManager.class, helper.create(DefaultStudioProxyManager.class));
    helper.configureInstance(ConnectionManager.class, helper.create(StudioProxyAwareConnectionManager.class));
    helper.configureInstance(Authenticator.class, helper.create(StudioProxyAuthenticator.class));
    helper.configureInstance(ComponentIdGenerator.class, new DefaultComponentIdGenerator());
    helper.configureInstance(Scheduler.class, ArtifactResolvingRunnerJobScheduler.getInstance());
    helper.configureInstance(IArtifactResolvingRunner.class, ArtifactResolvingRunner.instance());
    helper.configureInstance(IMavenModelReader.class,
                             new MavenModelReader(new GuavaModelCache()));
    helper.configureInstance(PomDefaultsHandlerManager.class, new ServerPomDefaultsHandlerManager());
    // The supplier wraps ModuleContributionManager::getInstance, so the manager is fetched through
    // the supplier on each get.
    helper.configureInstance(ModuleContributionManagerSupplier.class,
                             new DefaultModuleContributionManagerSupplier(ModuleContributionManager::getInstance));
    helper.configureInstance(IconsGenerator.class, SvgToPngConverter.newSvgToPngConverter());
    helper.configureInstance(LoginManager.class, helper.create(LoginManager.class));
    helper.configureInstance(ToolingRuntimeClientSupplier.class, ToolingClientHelper.getInstance());
    helper.configureInstance(ExtensionModelLoader.class, new ToolingClientExtensionModelLoader());
  }

  public static File getDataFile(String path) {
    // Reads the bundle context directly, so it works only between start and stop.
    return context.getDataFile(path);
  }

  /**
   * A static holder for the studio context that getStudioContext reads and that is built with
   * initStudioContext.
   */
  private static final LazyValue<IEclipseContext> studioContext = new LazyValue<>(MuleCorePlugin::initStudioContext);

  public static IModuleContributionManager getModuleContributionManager() {
    // Throws IllegalStateException when no supplier is in the context or shutdown has begun.
    return requireContextValue(ModuleContributionManagerSupplier.class).get();
  }

  public ResourceEventPump getResourceEventPump() {
    return resourceEventPump;
  }

  public static DebugTrace debugTracer() {
    // Needs start to have set the instance. It returns null until the debug options listener has
    // received options.
    return getInstance().tracer;
  }
}
