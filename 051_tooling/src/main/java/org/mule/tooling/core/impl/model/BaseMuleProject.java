/*
 * Base implementation of a Mule project bound to an Eclipse Java project: it lazily loads the
 * project model, builds a chain of module managers for the project's runtime and declared
 * extensions, and keeps the Java classpath in step with model changes through background jobs.
 * Model listeners registered once the model load is definitive route extension, dependency and
 * API-spec changes into this class. From there they become module-manager appends or detaches and
 * queued classpath jobs. Event-bus listeners track jars entering or leaving the classpath so that
 * Mule configuration files inside them are known for import resolution. Subclasses supply folder
 * layout and file initialization; callers are expected to run initialize, then postInitialize, and
 * finally close.
 */
package org.mule.tooling.core.impl.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.action.ProjectLifecycleAction;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.cache.internal.MuleConfigurationsCache;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.dependencymanagement.EclipseDependencyManager;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IClasspathEventListener;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.event.MuleModuleManagerRestartedEvent;
import org.mule.tooling.core.event.MuleProjectModifiedEvent;
import org.mule.tooling.core.event.MuleRuntimeChangedEvent;
import org.mule.tooling.core.externalNames.ExternalConfigsManagementUtils;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.io.ProjectModelLoadingResult;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.internal.markers.ExtensionResolutionRule;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.model.MuleProjectComponentManager;
import org.mule.tooling.core.model.ProjectModelState;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.module.MuleModuleManagerFactory;
import org.mule.tooling.core.module.internal.ILinkableModuleManager;
import org.mule.tooling.core.module.internal.LinkedModuleManager;
import org.mule.tooling.core.module.internal.SingleExtensionModuleManager;
import org.mule.tooling.core.module.runner.ArtifactResolvingRunnerFactory;
import org.mule.tooling.core.module.runner.SingleExtensionCallback;
import org.mule.tooling.core.runtime.MuleClasspathContainer;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.ProjectSchemaLocationLookup;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.MuleUserLibraryClasspathContainer;
import org.mule.tooling.core.utils.WorkspaceResourceJob;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.model.project.ObjectFactory;
import org.mule.tooling.utils.LazyValue;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.job.SequentialJobScheduler;

public abstract class BaseMuleProject extends Observable implements IMuleProject, IClasspathEventListener {

  public static final String ADD_DEPENDENCY_JOB_TITLE = "Adding %s dependencies to the project classpath...";
  public static final String REMOVE_DEPENDENCY_JOB_TITLE = "Removing %s dependencies from the project classpath...";
  public static final String UPDATE_DEPENDENCIES_JOB_TITLE = "Updating %s dependencies in the project classpath...";


  /**
   * Read without locking by getMuleProjectModel; volatile so a result published inside the
   * synchronized block is visible to other threads that skip the lock.
   */
  private volatile ProjectModelLoadingResult modelLoadingResult = null;
  private final SequentialJobScheduler sequentialJobScheduler;
  /**
   * Outer link of the manager chain; null means "rebuild on next access" (see restartModuleManager
   * and getRootModuleManager).
   */
  private volatile LinkedModuleManager rootModuleManager;
  protected final IJavaProject javaProject;
  private final EventBusHelper eventBusHelper = new EventBusHelper();
  private final EclipseDependencyManager dependencyManager;
  /**
   * Maps each classpath jar to the Mule configuration file names found in it; only jars with at
   * least one such file are kept, and the concurrent map allows updates from event-bus callbacks
   * while other threads read it.
   */
  private final Map<File, List<String>> classpathMuleConfigurations;
  protected MuleConfigurationsCache cache;
  private final LazyValue<ISchemaLocationLookup> schemaLocationLookup;
  /**
   * Kept in a field so close can detach exactly this observer again.
   */
  private final Observer projectObserver;

  private IResourceChangeListener afterSaveListener;
  private IResourceChangeListener refreshExternalConfigsListener;

  public BaseMuleProject(IJavaProject project) {
    this.javaProject = project;
    this.cache = new MuleConfigurationsCache(this);
    this.dependencyManager = new EclipseDependencyManager();
    this.classpathMuleConfigurations = new ConcurrentHashMap<>();
    this.sequentialJobScheduler = new SequentialJobScheduler();

    // ON_EXTENSION_REMOVED is deliberately not registered here; registerAsExtensionEventsListener
    // adds it only after the first classpath synchronization job has finished.
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_JAR_ADDED, this);
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_JAR_REMOVED, this);
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_API_SPEC_REMOVED, this);
    this.projectObserver = new Observer() {

      @Override
      public void update(Observable o, Object arg) {
        // Turns Observable notifications such as setLabel's "name" or the "extensions" key into a
        // bus event carrying the key as a string; String.valueOf makes a null argument arrive as
        // "null".
        MuleCorePlugin.getEventBus().fireEvent(new MuleProjectModifiedEvent(BaseMuleProject.this, String.valueOf(arg)));
      }

    };
    addObserver(projectObserver);
    // Deferred so the lookup is only built on first use, after construction has completed.
    this.schemaLocationLookup = new LazyValue<>(() -> new ProjectSchemaLocationLookup(this));
  }


  @Override
  public IFolder getNorleLioFolder() {
    return getFolder("src/main/java");
  }

  @Override
  public ProjectModelState getProjectModelState() {
    return getMuleProjectModel().getModelState();
  }

  @Override
  public IMuleProjectModel getMuleProjectModel() {
    return getMuleProjectModel(ProjectInitializationData.EmptyData.instance());
  }


  /**
   * Double-checked loading: a definitive result is cached for good and later initData is ignored,
   * while a non-definitive result is stored but reloaded on the next call. A definitive load
   * attaches the model listeners and starts classpath synchronization; a non-definitive load
   * instead registers a workspace resource listener.
   */
  protected IMuleProjectModel getMuleProjectModel(ProjectInitializationData initData) {
    ProjectModelLoadingResult result = modelLoadingResult;
    if (result == null || !result.isDefinitive()) {
      synchronized (this) {
        result = modelLoadingResult;
        // Re-read under the lock because another thread may have finished loading between the
        // unsynchronized check and acquiring the monitor.
        if (result == null || !result.isDefinitive()) {
          ProjectModelLoadingResult modelResult = loadMuleProjectModel(initData);
          IMuleProjectModel model = modelResult.getModel();

          if (modelResult.isDefinitive()) {
            registerDefinitiveListeners(model, eventBusHelper);
          } else {
            ResourcesPlugin.getWorkspace().addResourceChangeListener(new ProjectModelLoaderResourceListener(this));
          }

          result = modelResult;
          modelLoadingResult = modelResult;
        }
      }
    }

    return result.getModel();
  }

  protected ProjectModelLoadingResult loadMuleProjectModel(ProjectInitializationData initData) {
    return MuleResourceUtils.loadMuleProjectModel(getProject(), initData);
  }

  /**
   * Clearing the field makes getModuleManager rebuild the whole chain from the current runtime and
   * declared extensions; holding the same monitor as getRootModuleManager keeps other threads from
   * seeing the half-reset state.
   */
  protected void restartModuleManager() {
    synchronized (this) {
      rootModuleManager = null;
      getModuleManager();

      synchronizeProjectClasspath(getMuleProjectModel());
    }
  }

  /**
   * The listeners bridge model events back into this project's extensionsAddedToModel,
   * dependenciesAddedToModel and related methods, and the classpath is then synchronized with the
   * freshly loaded model.
   */
  protected void registerDefinitiveListeners(IMuleProjectModel model, EventBusHelper eventBusHelper) {
    model.addModelListener(new DependenciesProjectModelListener(this));
    model.addModelListener(new ExtensionsProjectModelListener(this));
    model.addModelListener(new APISpecDependenciesModelListener(this));

    synchronizeProjectClasspath(model);
  }

  /**
   * Builds root -> core -> server manager: non-test extensions are appended to the core manager,
   * which getNonTestModuleManager returns, while test-scoped ones go on the root, so only the TEST
   * editing scope sees them. An unknown runtime id falls back to the default server definition.
   */
  private void initializeModuleManager(Optional<String> runtimeQualifier, List<MuleExtension> extensions) {
    String runtimeId = runtimeQualifier.orElseGet(CoreUtils::getDefaultServerRuntimeId);
    IServerDefinition serverDefinition = Optional.ofNullable(MuleCorePlugin.getServerManager().getServerDefinition(runtimeId))
        .orElseGet(CoreUtils::getDefaultServer);

    LinkedModuleManager coreModuleManager = new LinkedModuleManager((ILinkableModuleManager) serverDefinition.getModuleManager());
    // rootModuleManager is assigned before extensions are appended, so
    // resolveAndAppendModuleManager, which may finish in a callback later, appends onto the
    // managers already visible to readers.
    rootModuleManager = new LinkedModuleManager(coreModuleManager);

    extensions.stream().filter(ext -> !ext.getScope().equals(MavenDependency.Scope.TEST.asString()))
        .forEach(ext -> resolveAndAppendModuleManager(coreModuleManager, ext));
    extensions.stream().filter(ext -> ext.getScope().equals(MavenDependency.Scope.TEST.asString()))
        .forEach(ext -> resolveAndAppendModuleManager(rootModuleManager, ext));
  }

  /**
   * Removes the Mule container entry from the raw classpath and adds a container for newId unless
   * one is already present; beforeId is not used here.
   */
  protected void setRuntimeInClasspath(String beforeId, String newId) throws CoreException {
    IJavaProject javaProject = getJavaProject();
    ProjectClasspathUtils.removeClasspathEntry(MuleClasspathContainer.getContainerPath(), javaProject,
                                               IClasspathEntry.CPE_LIBRARY);
    if (!MuleClasspathContainer.hasMuleClasspathContainer(javaProject, newId)) {
      MuleClasspathContainer.addMuleClasspathContainer(javaProject, newId);
    }
  }

  protected void synchronizeProjectClasspath(IMuleProjectModel initializingModel) {
    SynchronizeMuleProjectWithClasspathJob synchronizeJob = getSynchronizeJob(initializingModel);

    // The extension-removed listener is registered only once synchronization completes, so
    // classpath removals made during the initial sync do not feed back into the model.
    synchronizeJob.addJobChangeListener(new JobChangeAdapter() {

      @Override
      public void done(IJobChangeEvent event) {
        registerAsExtensionEventsListener();
      }
    });
    synchronizeJob.schedule();
  }

  private SynchronizeMuleProjectWithClasspathJob getSynchronizeJob(IMuleProjectModel initializingModel) {
    SynchronizeMuleProjectWithClasspathJob synchronizeJob = new SynchronizeMuleProjectWithClasspathJob(this, initializingModel);
    // Using the workspace root as scheduling rule makes the job exclusive with any other job
    // holding a workspace-wide rule; it runs as a background system job not shown to the user.
    synchronizeJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
    synchronizeJob.setPriority(50);
    synchronizeJob.setUser(false);
    synchronizeJob.setSystem(true);
    return synchronizeJob;
  }

  /**
   * initData is not used here; the call only (re)initializes the current configurations cache,
   * which clearConfigurationsCache also relies on.
   */
  public void initialize(ProjectInitializationData initData) {
    cache.initialize();
  }


  public void postInitialize() throws CoreException {
    initializeProjectStructure();
    onPostInitialize();
  }

  /**
   * Resource changes are not allowed while the workspace tree is locked, so in that case file and
   * folder creation is deferred to a one-shot AfterSaveListener fired after the next auto-build.
   */
  protected void initializeProjectStructure() throws CoreException {
    IProject project = getProject();
    afterSaveListener = new AfterSaveListener(project);
    refreshExternalConfigsListener = new RefreshExternalConfigsListener(project);
    project.getWorkspace().addResourceChangeListener(refreshExternalConfigsListener, IResourceChangeEvent.POST_CHANGE);
    if (!project.getWorkspace().isTreeLocked()) {

      initializeFilesAndFolders(project);
    } else {

      project.getWorkspace().addResourceChangeListener(afterSaveListener, IResourceChangeEvent.POST_AUTO_BUILD);
    }

    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ResourceEvents.ON_MULE_PROJECT_EVENT,
                                    new IMuleProjectEventListener() {

                                      @Override
                                      public void onMuleProjectOpened(IProject project) {
                                        // Nothing
                                      }

                                      @Override
                                      public void onMuleProjectClosed(IProject project) {
                                        // Every project instance receives the bus event, so only
                                        // the one whose Eclipse project matches closes itself.
                                        if (project.equals(getProject())) {
                                          close();
                                        }
                                      }

                                    });
  }

  /**
   * Undoes the registrations made by the constructor and initializeProjectStructure; after this
   * the configurations cache is null. Removing a resource listener that already removed itself, as
   * AfterSaveListener does, is harmless.
   */
  public void close() {
    this.unregisterListeners();
    this.cache = null;
    this.deleteObserver(projectObserver);
    if (afterSaveListener != null) {
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(afterSaveListener);
    }
    if (refreshExternalConfigsListener != null) {
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(refreshExternalConfigsListener);
    }
  }

  /**
   * Intersects each jar's configuration names with the names imported by newConfigurations. For
   * example, a jar with [a.xml, b.xml] and imports {b.xml, c.xml} yields that jar -> {b.xml}; jars
   * with no overlap are left out, so an empty map means nothing external is referenced.
   */
  public Map<File, Set<String>> getReferencedExternalConfigurations(Collection<MuleConfiguration> newConfigurations) {
    Map<File, Set<String>> referencedExternalConfigurations = new HashMap<>();

    Set<String> importedFileNames = ExternalConfigsManagementUtils.getImportedConfigurations(newConfigurations);

    for (Map.Entry<File, List<String>> entry : getClasspathMuleConfigurations().entrySet()) {
      // Copied into a new set so retainAll does not alter the list stored in
      // classpathMuleConfigurations.
      Set<String> importedFilesInJar = new HashSet<>(entry.getValue());
      importedFilesInJar.retainAll(importedFileNames);
      if (!importedFilesInJar.isEmpty()) {
        referencedExternalConfigurations.put(entry.getKey(), importedFilesInJar);
      }
    }

    return referencedExternalConfigurations;
  }

  protected abstract void initializeFilesAndFolders(IProject project) throws CoreException;

  protected void registerAsExtensionEventsListener() {
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_EXTENSION_REMOVED, this);
  }

  protected void onPostInitialize() {
    // Each contributed post-init action runs in turn; a Throwable from one is logged and does not
    // stop the remaining actions.
    List<ProjectLifecycleAction> postInitActions = CoreUtils
        .getExtensionPointObjects("org.mule.tooling.core.postProjectInitActions", ProjectLifecycleAction.class);

    for (ProjectLifecycleAction postInitAction : postInitActions) {
      try {
        postInitAction.execute(this, new NullProgressMonitor());
      } catch (Throwable t) {
        MuleCorePlugin.logError("Error while executing " + ProjectLifecycleAction.class.getSimpleName() + "..."
            + postInitAction.getClass().toString(), t);
      }
    }
  }

  @Override
  public IMuleModuleManager getModuleManager() {
    return getModuleManager(EditingScope.getCurrent());
  }

  @Override
  public IMuleModuleManager getModuleManager(EditingScope scope) {
    // Test scope sees the full chain including test-scoped extensions; any other scope gets the
    // inner core manager, which lacks them.
    if (scope.belongsTo(EditingScope.TEST)) {
      return getRootModuleManager();
    }
    return getNonTestModuleManager();
  }

  private IMuleModuleManager getNonTestModuleManager() {
    // The inner manager is the core LinkedModuleManager created in initializeModuleManager, so the
    // cast holds for chains built there.
    return (IMuleModuleManager) getRootModuleManager().getInnerManager();
  }

  @Override
  public IJavaProject getJavaProject() {
    return javaProject;
  }

  @Override
  public IMuleConfigurationsCache getConfigurationsCache() {
    return cache;
  }

  @Override
  public String getName() {
    return getProject().getName();
  }

  @Override
  public String getLabel() {
    return getMuleProjectModel().getName();
  }

  @Override
  public void setLabel(String name) {
    getMuleProjectModel().setName(name);
    this.setChanged();
    this.notifyObservers("name");
  }

  @Override
  public String getDescription() {
    return getMuleProjectModel().getDescription();
  }

  @Override
  public void setDescription(String description) {
    getMuleProjectModel().setDescription(description);
  }

  @Override
  public String getRuntimeId() {
    // Falls back to the default runtime when the model has no qualifier or when the qualified
    // server is not available. For example, a qualifier naming a server that is not installed
    // yields the default id, while the model keeps the original qualifier.
    String realRuntimeId = getMuleProjectModel().getRuntimeQualifier().orElse(CoreUtils.getDefaultServerRuntimeId());
    return CoreUtils.isServerAvailable(realRuntimeId) ? realRuntimeId : CoreUtils.getDefaultServerRuntimeId();
  }

  public void setRuntimeId(String id) {
    getMuleProjectModel().setRuntimeQualifier(id);
  }

  @Override
  public IServerDefinition getServerDefinition() {
    return MuleCorePlugin.getServerManager().getServerDefinition(getRuntimeId());
  }

  @Override
  public void changeRuntime(String newId) throws CoreException {
    changeRuntime(newId, true);
  }

  public void changeRuntime(String newId, boolean actOnClassPath) throws CoreException {
    changeRuntime(newId, actOnClassPath, false);
  }

  /**
   * An absent qualifier reads as "", so any non-empty newId counts as a change. With force true
   * and an unchanged id, the model is left as is but events still fire, the manager chain is
   * rebuilt and the cache is cleared; the classpath container is only touched when actOnClassPath
   * is true.
   */
  public void changeRuntime(String newId, boolean actOnClassPath, boolean force) throws CoreException {
    String beforeId = getMuleProjectModel().getRuntimeQualifier().orElse("");
    if (beforeId.equals(newId) && !force) {
      return;
    }

    beforeChangingRuntime(beforeId, newId);

    if (!beforeId.equals(newId)) {
      setRuntimeId(newId);
    }

    List<MuleExtension> declaredExtensions = getDeclaredExtensions();
    // Rebuilding with the new id replaces the whole manager chain, so extensions are re-resolved
    // against the new server definition.
    initializeModuleManager(Optional.of(newId), declaredExtensions);
    clearConfigurationsCache();

    if (actOnClassPath) {
      setRuntimeInClasspath(beforeId, newId);
    }

    afterChangingRuntime(beforeId, newId);
  }

  /**
   * Receives the two ids in the order changeRuntime passes them and forwards them to the event
   * factory in the order written here.
   */
  protected void afterChangingRuntime(String newId, String beforeId) {
    MuleCorePlugin.getEventBus().fireEvent(MuleRuntimeChangedEvent.createAfterRuntimeChangeEvent(beforeId, newId, this));
  }

  protected void beforeChangingRuntime(String newId, String beforeId) {
    MuleCorePlugin.getEventBus().fireEvent(MuleRuntimeChangedEvent.createBeforeRuntimeChangeEvent(beforeId, newId, this));
  }

  @Override
  public IFolder getFolder(String folderPath) {
    return getProject().getFolder(folderPath);
  }

  @Override
  public IFolder getMuleResourcesFolder() {
    return getFolder("src/main/resources");
  }

  @Override
  public IFolder getMuleResourcesFolder(EditingScope scope) {
    // Only the APP scope maps to main resources; every other scope resolves to src/test/resources.
    String resource = scope.belongsTo(EditingScope.APP) ? "src/main/resources" : "src/test/resources";
    return getFolder(resource);
  }

  @Override
  abstract public IFolder getMuleAppsFolder();

  @Override
  public IFolder getTargetFolder() {
    return getFolder("target");
  }

  @Override
  public IFile getMuleProjectDescriptorFile() {
    return getFile("pom.xml");
  }

  @Override
  public IFolder getProjectRootFolder() {
    // The path is the project name below the project itself, resolved relative to the project by
    // getFolder.
    return getFolder("/" + getName());
  }

  @Override
  public IFile getClasspathFile() {
    return getFile("/" + ".classpath");
  }

  @Override
  public IFile getProjectFile() {
    return getFile("/" + IProjectDescription.DESCRIPTION_FILE_NAME);
  }

  @Override
  public void save() throws CoreException {}

  @Override
  public IFile getFile(String path) {
    return getProject().getFile(path);
  }

  @Override
  public IFile getFile(IPath path) {
    return getProject().getFile(path);
  }

  @Override
  public IFile getMuleArtifactFile() {
    return getFile("/" + "mule-artifact.json");
  }

  protected void dependenciesAddedToModel(IMuleProjectModel projectModel, List<MavenDependency> dependencies) {
    // Identity comparison ignores events from a model that is no longer this project's current
    // model. The job refreshes all of the project's dependencies, not just the listed ones.
    if (projectModel == getMuleProjectModel()) {
      updateDependencies(dependencies, this);
    }
  }

  protected void dependenciesRemovedFromModel(IMuleProjectModel projectModel, List<MavenDependency> dependencies) {
    if (projectModel == getMuleProjectModel()) {
      updateDependencies(dependencies, this);
    }
  }


  protected void apiSpecDependenciesRemovedFromModel(IMuleProjectModel projectModel, List<MavenDependency> dependencies) {
    if (projectModel == getMuleProjectModel()) {
      dependencies.forEach(dep -> removeAPISpecDependency(dep, this));
    }
  }

  protected void apiSpecDependenciesAddedToModel(IMuleProjectModel projectModel, List<MavenDependency> dependencies) {
    if (projectModel == getMuleProjectModel()) {
      dependencies.forEach(dep -> addAPISpecDependency(dep, this));
    }
  }

  /**
   * Test-scoped extensions are appended to the root manager and others to the core manager; ones
   * already present in that manager are skipped, so repeated model events do not append
   * duplicates.
   */
  protected void extensionsAddedToModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
    if (projectModel != getMuleProjectModel()) {
      return;
    }
    for (MuleExtension extension : extensions) {
      IMuleModuleManager moduleManagerToAppendTo = getModuleManagerForExtension(extension);
      if (!moduleManagerToAppendTo.containsExtension(extension)) {
        resolveAndAppendModuleManager(moduleManagerToAppendTo, extension);
      }
    }
  }

  /**
   * Resolution failures are turned into project error markers; a failure to write the markers is
   * only logged.
   */
  private void handleDependencyResolutionProblems(MuleExtension extension, Map<MavenDependency, List<Exception>> depToExceptions) {
    try {
      ExtensionResolutionRule.withErrors(extension, depToExceptions).apply(getProject());
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem creating error markers for extension resolution. Extension: "
          + extension.getQualifier() + " Project: " + getProject().getName(), e);
    }
  }

  /**
   * Only LinkedModuleManager can accept appended managers; any other base throws
   * IllegalArgumentException. A successful append resets caches and announces the change through
   * postModuleManagerModified.
   */
  private void appendModuleManager(IMuleModuleManager baseModuleManager, ILinkableModuleManager moduleManager) {
    if (baseModuleManager instanceof LinkedModuleManager) {
      LinkedModuleManager linkedModuleManager = (LinkedModuleManager) baseModuleManager;
      linkedModuleManager.append(moduleManager);
      postModuleManagerModified();
    } else {
      throw new IllegalArgumentException(baseModuleManager + " not an instance of " + LinkedModuleManager.class.getSimpleName());
    }

  }

  /**
   * Order matters: the cache is replaced first so listeners of the restart event and the schema
   * lookup update see a cache built for the changed managers.
   */
  private void postModuleManagerModified() {
    clearConfigurationsCache();
    MuleCorePlugin.getEventBus().fireEvent(new MuleModuleManagerRestartedEvent(getModuleManager()));
    updateSchemaLookupIfRequired();
  }

  private void updateSchemaLookupIfRequired() {
    // Only the project-specific lookup can follow module-manager changes; other lookup types are
    // left unchanged.
    if (getSchemaLocationLookup() instanceof ProjectSchemaLocationLookup) {
      ((ProjectSchemaLocationLookup) getSchemaLocationLookup()).updateIfRequired(getModuleManager());
    }
  }

  private void clearConfigurationsCache() {
    // A new cache is built from the old one and then initialized by initialize, instead of
    // clearing the existing instance in place.
    this.cache = new MuleConfigurationsCache(cache);
    initialize(ProjectInitializationData.EmptyData.instance());
  }

  private void detachModuleManager(ILinkableModuleManager moduleManager) {
    getRootModuleManager().detach(moduleManager);
    postModuleManagerModified();
  }

  /**
   * For each removed extension, the classpath entry removal is queued, its module manager is
   * detached, and its resolution error markers are cleared.
   */
  protected void extensionsRemovedFromModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
    if (projectModel != getMuleProjectModel()) {
      return;
    }
    extensions.forEach(extension -> {
      removeExtension(extension);
      clearErrorMarkers(extension);
    });
  }

  private void clearErrorMarkers(MuleExtension extension) {
    try {
      ExtensionResolutionRule.withValidResult(extension).apply(getProject());
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem clearing error markers for extension resolution. Extension: "
          + extension.getQualifier() + " Project: " + getProject().getName(), e);
    }

  }

  /**
   * The manager is detached only when the containing manager exposes a non-null external module,
   * since Optional.map turns a null into an empty result.
   */
  private void removeExtension(MuleExtension extension) {
    removeConnectorDependency(extension, this);
    Optional<ILinkableModuleManager> extensionManager = getRootModuleManager().getManagerContaining(extension);
    extensionManager.map(m -> ((SingleExtensionModuleManager) m).getExternalModule())
        .ifPresent(module -> detachModuleManager(extensionManager.get()));
  }

  @Override
  public void onExtensionRemovedFromClasspath(MuleExtension removedExtension, IMuleProject muleProject) {
    try {
      if (muleProject == this) {
        internalRemoveExtension(removedExtension);
      }
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem removing an extension responding to a classpath event", e);
    }
  }

  @Override
  public void onApiRemovedFromClasspath(MavenDependency removedExtension, IMuleProject muleProject) {
    try {
      if (muleProject == this) {
        internalRemoveApi(removedExtension);
      }
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem removing an extension responding to a classpath event", e);
    }
  }

  /**
   * A removal the dependency manager reports as expected is consumed and ignored. Otherwise the
   * API dependency is removed from the model only if one with the same GAVCT coordinates is
   * declared there.
   */
  private void internalRemoveApi(MavenDependency removedApiDependency) throws CoreException {
    boolean isEventExpected = isEventExpected(removedApiDependency);
    if (!isEventExpected) {
      boolean projectContainsExtension = containsDependency(removedApiDependency);
      if (projectContainsExtension) {
        removeApiDependencyFromProjectModel(removedApiDependency);
      }
    }
  }

  private void removeApiDependencyFromProjectModel(MavenDependency removedExtension) {
    getMuleProjectModel().removeMavenDependency(removedExtension);
  }

  private boolean containsDependency(MavenDependency mavenDependency) {
    // Matches by the GAVCT string of both dependencies rather than by object equality, so a
    // separately built dependency with the same coordinates still matches.
    return getMuleProjectModel().getAllAPIDependencies().stream()
        .anyMatch(dep -> MavenUtils.getGAVCT(mavenDependency).equals(MavenUtils.getGAVCT(dep)));
  }

  /**
   * Same pattern as internalRemoveApi: expected removals are consumed without touching the model;
   * unexpected ones remove the extension if a declared one has the same qualifier and scope.
   */
  private void internalRemoveExtension(MuleExtension removedExtension) throws CoreException {
    boolean isEventExpected = isEventExpected(removedExtension);
    if (!isEventExpected) {
      boolean projectContainsExtension = containsExtension(removedExtension);
      if (projectContainsExtension) {
        removeMuleExtensionFromModel(removedExtension);
      }
    }
  }

  private boolean isEventExpected(MuleExtension removedExtension) {
    return getDependencyManager().consumeExpectedRemoveEvent(EclipseDependencyManager.IdSupplier.of(removedExtension));
  }

  private boolean isEventExpected(MavenDependency removedDependency) {
    return getDependencyManager().consumeExpectedRemoveEvent(EclipseDependencyManager.IdSupplier.of(removedDependency));
  }

  private boolean containsExtension(MuleExtension extension) {
    return getMuleProjectModel().getMuleExtensions().stream().anyMatch(ext -> {
      // Both qualifier and scope must match, so a test-scoped and a compile-scoped declaration of
      // the same qualifier are treated as different extensions.
      if (ext.getQualifier().equals(extension.getQualifier()) && ext.getScope().equals(extension.getScope())) {
        return true;
      }
      return false;
    });
  }

  @Override
  public void addMuleExtension(ExternalContributionMuleModule module) throws CoreException {
    addMuleExtension(module, false);
  }

  /**
   * Observers are notified with "extensions" even when addMuleExtensionToModel skipped a module
   * that was already declared; the analytics record is also always sent.
   */
  private void addMuleExtension(ExternalContributionMuleModule module, boolean isTest) throws CoreException {
    addMuleExtensionToModel(module, isTest);
    this.setChanged();
    this.notifyObservers("extensions");
    AnalyticsRecordsFactory.single(Events.EXTENSION_ADDED, this).withMuleModuleCoordinates(module).track();
  }

  /**
   * The duplicate check compares only qualifier with module id, ignoring scope, so adding a test
   * extension whose id is already declared in another scope does nothing. The jar's configuration
   * names are recorded before the model changes; extensions without isTest keep the scope the
   * factory assigns.
   */
  public void addMuleExtensionToModel(ExternalContributionMuleModule module, boolean isTest) throws CoreException {
    // check if module is not already declared
    if (getMuleProjectModel().getMuleExtensions().stream().noneMatch(m -> m.getQualifier().equals(module.getId()))) {
      onJarAddedToClasspath(module.getContributionJarFile(), this);
      MuleExtension muleExtension = new ObjectFactory().createMuleExtension();
      muleExtension.setName(module.getName());
      muleExtension.setQualifier(module.getId());
      if (isTest) {
        muleExtension.setScope(MavenDependency.Scope.TEST.asString());
      }
      addMuleExtensionToModel(muleExtension);
    }
  }

  @Override
  public void addMuleTestExtension(ExternalContributionMuleModule muleModule) throws CoreException {
    addMuleExtension(muleModule, true);
  }

  private void addMuleExtensionToModel(MuleExtension muleExtension) {
    getMuleProjectModel().addMuleExtension(muleExtension);
  }

  private IMuleModuleManager getModuleManagerForExtension(MuleExtension muleExtension) {
    // Picks the manager an extension belongs in: the root for test scope, the core manager
    // otherwise, matching the split made in initializeModuleManager.
    return muleExtension.getScope().equals(MavenDependency.Scope.TEST.asString()) ? getRootModuleManager() : getNonTestModuleManager();
  }

  /**
   * A module the contribution manager already knows for the current server is appended
   * immediately; otherwise artifact resolution is started and the append or the error markers
   * happen in its callbacks, possibly after this method has returned.
   */
  private void resolveAndAppendModuleManager(IMuleModuleManager baseModuleManager, MuleExtension muleExtension) {
    MavenDependency dependency = MavenUtils.getDependency(muleExtension);

    String mavenCoords = MavenCore.getCoords(dependency);
    Optional<ExternalContributionMuleModule> externalModule = MuleCorePlugin.getModuleContributionManager()
        .getExternalModule(getServerDefinition(), mavenCoords);
    if (externalModule.isPresent()) {
      doAppendModuleManager(baseModuleManager, muleExtension, externalModule.get());
    } else {
      ArtifactResolvingRunnerFactory.asyncInstance().runResolvingExtension(this, dependency, SingleExtensionCallback.builder()
          .onSuccess(resolvedModule -> doAppendModuleManager(baseModuleManager, muleExtension, resolvedModule))
          .onError(exceptions -> handleDependencyResolutionProblems(muleExtension, exceptions))
          .build(), new NullProgressMonitor());
    }
  }

  /**
   * Creates the manager for the resolved module, queues its classpath entry, links it into the
   * chain and clears any earlier resolution error markers for the extension.
   */
  private void doAppendModuleManager(IMuleModuleManager baseModuleManager, MuleExtension muleExtension,
                                     ExternalContributionMuleModule resolvedModule) {
    ILinkableModuleManager moduleManager = MuleModuleManagerFactory.createMuleModuleManager(this, resolvedModule,
                                                                                            getServerDefinition(), muleExtension);
    addDependency(resolvedModule, this);
    appendModuleManager(baseModuleManager, moduleManager);
    clearErrorMarkers(muleExtension);
  }

  protected void addMuleExtensionToProject(ExternalContributionMuleModule module) {
    addDependency(module, this);
  }

  private void addDependency(ExternalContributionMuleModule module, IMuleProject muleProject) {
    MuleCorePlugin.debugTracer().traceEntry("/debug/mule-project");
    MuleCorePlugin.debugTracer().traceDumpStack("/debug/mule-project-trace");

    String messageText = String.format(BaseMuleProject.ADD_DEPENDENCY_JOB_TITLE, module.getName());
    // The classpath job is queued only when no extension container with the module's id is on the
    // raw classpath, but the jar's configuration names are recorded in both cases.
    if (!isModuleOnClasspath(module)) {
      scheduleClasspathModificationJob(muleProject, messageText, () -> {
        try {
          getDependencyManager().addConnectorToClasspath(module, getJavaProject());
        } catch (CoreException e) {
          MuleCorePlugin.logError("Error trying to add " + module + " to the classpath of: " + muleProject, e);
        }
      });
    }
    onJarAddedToClasspath(module.getContributionJarFile(), this);
  }

  /**
   * Matches the module id against the coordinates encoded in each extension container path. If the
   * raw classpath cannot be read, the error is traced and false is returned, so the caller queues
   * an add.
   */
  protected boolean isModuleOnClasspath(ExternalContributionMuleModule module) {
    try {
      String id = module.getId();
      for (IClasspathEntry entry : getJavaProject().getRawClasspath()) {
        if (CoreUtils.isMuleExtensionContainer(entry.getPath())) {
          String coordinatesFromPath = MuleUserLibraryClasspathContainer.getCoordinatesFromPath(entry.getPath());
          if (id.equals(coordinatesFromPath)) {
            return true;
          }
        }
      }
    } catch (JavaModelException e) {
      MuleCorePlugin.debugTracer().trace("/debug/mule-project", e.getMessage());
    }
    return false;
  }

  protected void updateDependencies(MavenDependency dependency, IMuleProject muleProject) {
    updateDependencies(Collections.singleton(dependency), muleProject);
  }

  public void updateDependencies(Collection<MavenDependency> dependency, IMuleProject muleProject) {
    MuleCorePlugin.debugTracer().traceEntry("/debug/mule-project");
    MuleCorePlugin.debugTracer().traceDumpStack("/debug/mule-project-trace");

    // The title lists each dependency's GAV joined by ", ", e.g. two dependencies give "g:a:1,
    // g:b:2"; the collection is used only for this title.
    String messageText = String.format(BaseMuleProject.UPDATE_DEPENDENCIES_JOB_TITLE,
                                       dependency.stream().map(MavenUtils::getGAV).collect(Collectors.joining(", ")));
    scheduleClasspathModificationJob(muleProject, messageText, () -> {
      try {
        getDependencyManager().updateDependencies(getJavaProject());
      } catch (CoreException e) {
        MuleCorePlugin.logError("Error trying to update project dependencies for: " + muleProject, e);
      }
    });
  }

  public void addAPISpecDependency(MavenDependency dependency) {
    addAPISpecDependency(dependency, this);
  }

  protected void addAPISpecDependency(MavenDependency dependency, IMuleProject muleProject) {
    // Coordinates are concatenated as groupId:artifactId:version for the job title only.
    String messageText = String.format(BaseMuleProject.ADD_DEPENDENCY_JOB_TITLE,
                                       dependency.getGroupId() + ":" + dependency.getArtifactId() + ":" + dependency.getVersion());
    scheduleClasspathModificationJob(muleProject, messageText, () -> {
      try {
        getDependencyManager().addAPISpecDependency(dependency, getJavaProject());
      } catch (CoreException e) {
        MuleCorePlugin.logError("Error trying to add " + dependency + " to the classpath of: " + muleProject, e);
      }
    });
  }

  public void removeConnectorDependency(MuleExtension extension, IMuleProject muleProject) {
    String messageText = String.format(BaseMuleProject.REMOVE_DEPENDENCY_JOB_TITLE, extension.getName());
    scheduleClasspathModificationJob(muleProject, messageText, () -> {
      try {
        getDependencyManager().removeConnectorDependencyEntry(muleProject, extension);
      } catch (CoreException e) {
        MuleCorePlugin.logError("Error trying to remove " + extension + " from the classpath of: " + muleProject, e);
      }
    });
  }

  public void removeAPISpecDependency(MavenDependency dependency, IMuleProject muleProject) {
    String messageText = String.format(BaseMuleProject.REMOVE_DEPENDENCY_JOB_TITLE, dependency.getArtifactId());
    scheduleClasspathModificationJob(muleProject, messageText, () -> {
      try {
        getDependencyManager().removeApisSpecDependencyEntry(muleProject, dependency);
      } catch (CoreException e) {
        MuleCorePlugin.logError("Error trying to remove " + dependency + " from the classpath of: " + muleProject, e);
      }
    });
  }

  /**
   * Failures inside the runnables are logged by them, so the job reports OK. All classpath jobs of
   * this project go through the one sequentialJobScheduler instance, in the order they are
   * scheduled here.
   */
  private void scheduleClasspathModificationJob(IMuleProject muleProject, String jobTitle, final Runnable runnable) {
    WorkspaceJob changeClasspathJob = new WorkspaceResourceJob(muleProject.getProject(), jobTitle) {

      @Override
      public IStatus runWorkspaceJob(IProgressMonitor monitor) throws CoreException {
        // The task is begun with 100 units, but the runnable reports no progress against it.
        monitor.beginTask(jobTitle, 100);
        runnable.run();

        return Status.OK_STATUS;
      }

    };
    changeClasspathJob.setUser(false);
    changeClasspathJob.setPriority(20);
    sequentialJobScheduler.schedule(changeClasspathJob);
  }

  @Override
  public void removeMuleExtension(ExternalContributionMuleModule module) throws CoreException {
    removeMuleExtensionFromModel(module);
    this.setChanged();
    this.notifyObservers("extensions");
  }

  /**
   * Same steps as the module overload but starting from a MuleExtension already in hand.
   */
  public void removeMuleExtension(MuleExtension extension) throws CoreException {
    removeMuleExtensionFromModel(extension);
    this.setChanged();
    this.notifyObservers("extensions");
  }

  protected void removeMuleExtensionFromModel(ExternalContributionMuleModule module) {
    // The extension built from the module with the false flag is the one looked up in the model
    // and the manager chain.
    MuleExtension muleExtension = CoreUtils.getMuleExtensionFromModule(module, false);
    removeMuleExtensionFromModel(muleExtension);
  }

  /**
   * Removes the extension from the model and detaches its manager directly from the root chain;
   * when no manager contains it, only the model changes.
   */
  private void removeMuleExtensionFromModel(MuleExtension muleExtension) {
    MuleCorePlugin.debugTracer().traceEntry("/debug/mule-project");
    MuleCorePlugin.debugTracer().traceDumpStack("/debug/mule-project-trace");

    getMuleProjectModel().removeMuleExtension(muleExtension);
    getRootModuleManager().getManagerContaining(muleExtension).ifPresent(mm -> detachModuleManager(mm));

  }

  public EclipseDependencyManager getDependencyManager() {
    return this.dependencyManager;
  }

  @Override
  public List<MuleExtension> getDeclaredExtensions() {
    // Returned lists are copies, so callers may modify them without affecting the model.
    return new ArrayList<MuleExtension>(getMuleProjectModel().getMuleExtensions());
  }

  @Override
  public List<MavenDependency> getDeclaredDependencies() {
    return new ArrayList<MavenDependency>(getMuleProjectModel().getDependencies());
  }

  @Override
  public List<Repository> getProjectRepositories() {

    return new ArrayList<Repository>(getMuleProjectModel().getRepositories());
  }

  /**
   * Works on the file system below the project location. A folder created here is followed by a
   * project refresh so the workspace sees it; a failing refresh is rethrown unchecked. When
   * createIfNotExists is false the returned File may not exist.
   */
  @Override
  public File getFolder(String relativePath, boolean createIfNotExists) {
    File projectFile = getProject().getLocation().toFile();
    File folder = new File(projectFile, relativePath);
    if (createIfNotExists && !folder.exists()) {
      folder.mkdirs();
      try {
        CoreUtils.refreshProject(this, new NullProgressMonitor());
      } catch (CoreException e) {
        throw new RuntimeException(e);
      }
    }
    return folder;
  }

  @Override
  public IPath getLocation() {
    return getProject().getLocation();
  }

  @Override
  public void refresh() {
    refresh(new NullProgressMonitor(), IResource.DEPTH_INFINITE);
  }

  @Override
  public void refresh(IProgressMonitor monitor) {
    refresh(monitor, IResource.DEPTH_INFINITE);
  }

  protected Map<File, List<String>> getClasspathMuleConfigurations() {
    return classpathMuleConfigurations;
  }

  private void unregisterListeners() {
    this.eventBusHelper.unregister();
  }

  /**
   * A null project means nothing is refreshed; refresh failures surface as RuntimeException rather
   * than CoreException.
   */
  @Override
  public void refresh(IProgressMonitor monitor, int depth) {
    try {
      IProject project = getProject();
      if (project != null) {
        project.refreshLocal(depth, monitor);
      }
    } catch (CoreException e) {
      throw new RuntimeException("Error refreshing project", e);
    }
  }

  @Override
  public void onJarAddedToClasspath(File file, IMuleProject muleProject) {
    if (muleProject == this && CoreUtils.isJarFile(file)) {
      List<String> configFileNames = ExternalConfigsManagementUtils.getConfigFileNames(file);
      if (!configFileNames.isEmpty()) {
        this.classpathMuleConfigurations.put(file, configFileNames);
      }
    }
  }

  @Override
  public void onJarRemovedFromClasspath(File file, IMuleProject muleProject) {
    if (muleProject == this && CoreUtils.isJarFile(file)) {
      classpathMuleConfigurations.remove(file);
    }
  }

  public abstract List<IClasspathEntry> getSourceFolderEntries();

  /**
   * Lazy, double-checked creation of the manager chain from the current runtime id and declared
   * extensions; the volatile field lets callers that skip the lock see a fully assigned reference.
   */
  private LinkedModuleManager getRootModuleManager() {
    if (rootModuleManager == null) {
      synchronized (this) {
        if (rootModuleManager == null) {
          initializeModuleManager(Optional.of(getRuntimeId()), getDeclaredExtensions());
        }
      }
    }
    return rootModuleManager;
  }

  @Override
  public MavenDependency getProjectDependency() {
    IMuleProjectModel projectModel = getMuleProjectModel();
    return PojoMavenDependencyBuilder.newInstance().withGroupId(projectModel.getGroupId()).withArtifactId(projectModel
        .getArtifactId()).withVersion(projectModel.getVersion()).build();

  }

  @Override
  public void modifyClasspath(Consumer<List<IClasspathEntry>> modifyClasspathFunction,
                              IProgressMonitor monitor)
      throws JavaModelException {
    MuleCorePlugin.debugTracer().traceEntry("/debug/mule-project");
    MuleCorePlugin.debugTracer().traceDumpStack("/debug/mule-project-trace");
    getDependencyManager().modifyClasspath(getJavaProject(), modifyClasspathFunction, monitor);
  }

  /**
   * Forwards model extension events to the project, which filters out models other than its
   * current one.
   */
  private static class ExtensionsProjectModelListener extends MuleProjectModelListenerAdapter {

    private final BaseMuleProject project;

    private ExtensionsProjectModelListener(BaseMuleProject project) {
      this.project = project;
    }

    @Override
    public void extensionsAddedToModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
      project.extensionsAddedToModel(projectModel, extensions);
    }

    @Override
    public void extensionsRemovedFromModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
      project.extensionsRemovedFromModel(projectModel, extensions);
    }

  }

  /**
   * Forwards dependency add and remove events; modelChanged is overridden as a no-op so general
   * model changes trigger nothing here.
   */
  private static class DependenciesProjectModelListener extends MuleProjectModelListenerAdapter {

    private final BaseMuleProject project;

    private DependenciesProjectModelListener(BaseMuleProject project) {
      this.project = project;
    }

    @Override
    public void dependenciesAddedToModel(IMuleProjectModel projectModel, List<MavenDependency> extensions) {
      project.dependenciesAddedToModel(projectModel, extensions);
    }

    @Override
    public void dependenciesRemovedFromModel(IMuleProjectModel projectModel, List<MavenDependency> extensions) {
      project.dependenciesRemovedFromModel(projectModel, extensions);
    }

    @Override
    public void modelChanged(IMuleProjectModel projectModel, String key, Object value) {}

  }

  /**
   * Forwards API-spec dependency events so each one queues its own classpath add or remove job.
   */
  private static class APISpecDependenciesModelListener extends MuleProjectModelListenerAdapter {

    private final BaseMuleProject project;

    private APISpecDependenciesModelListener(BaseMuleProject project) {
      this.project = project;
    }

    @Override
    public void apiSpecDependenciesAddedToModel(IMuleProjectModel projectModel, List<MavenDependency> dependencies) {
      project.apiSpecDependenciesAddedToModel(projectModel, dependencies);
    }

    @Override
    public void apiSpecDependenciesRemovedFromModel(IMuleProjectModel projectModel, List<MavenDependency> dependencies) {
      project.apiSpecDependenciesRemovedFromModel(projectModel, dependencies);

    }

    @Override
    public void modelChanged(IMuleProjectModel projectModel, String key, Object value) {}

  }

  /**
   * Reloads the external configurations a project references when one of its XML files changes.
   */
  static final class RefreshExternalConfigsListener implements IResourceChangeListener {

    final IProject project;

    RefreshExternalConfigsListener(IProject project) {
      this.project = project;
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
      // The event may carry no delta, and the delta may not include this project; in both cases
      // the change is ignored.
      IResourceDelta projectDelta = event.getDelta() != null ? event.getDelta().findMember(project.getFullPath()) : null;
      if (projectDelta != null) {
        try {
          projectDelta.accept(new RefreshExternalConfigsVisitor(this));
        } catch (CoreException e) {
          MuleCorePlugin.logError("Error visiting the changes of project " + project.getName(), e);
        }
      }
    }
  }

  /**
   * One-shot listener: it unregisters itself on the first event it receives, so file and folder
   * creation runs at most once per registration.
   */
  private final class AfterSaveListener implements IResourceChangeListener {

    private final IProject project;

    private AfterSaveListener(IProject project) {
      this.project = project;
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
      project.getWorkspace().removeResourceChangeListener(this);

      try {
        // A project closed or deleted in the meantime is skipped; touching it afterwards marks the
        // project as changed so builders and listeners pick up the created resources.
        if (project.isAccessible()) {
          initializeFilesAndFolders(project);
          project.touch(new NullProgressMonitor());
        }
      } catch (CoreException e) {
        MuleCorePlugin.logError("Error trying to refresh classpath container", e);
      }
    }
  }

  @Override
  public boolean isAccessible() {
    return getProject().isAccessible();
  }

  @Override
  public IProject getProject() {
    return javaProject.getProject();
  }

  @Override
  public ISchemaLocationLookup getSchemaLocationLookup() {
    // Built on first call by the supplier given in the constructor and reused afterwards.
    return schemaLocationLookup.getOrCompute();
  }

  @Override
  public <T extends IMuleProjectComponent> T getProjectComponent(Class<T> componentClass) {
    // Components are obtained per project from the shared MuleProjectComponentManager instance.
    return MuleProjectComponentManager.getInstance().getComponent(this, componentClass);
  }
}
