/*
 * Base for JDT classpath container initializers that fill a Mule project's container from Maven
 * artifacts. initialize hands the declared dependencies to the subclass's resolveDependencies,
 * which later calls doInitialize with the resolved files. doInitialize filters those files and
 * turns them into library entries. It then records the entries per project, gives the configurer a
 * new container and fires jar added or removed events by comparing against the previous entries.
 * The per-project entries sit in a concurrent map that is emptied for a project when it closes or
 * its container is removed. Subclasses decide which paths they own, how a container is built and
 * which artifacts are kept.
 */
package org.mule.tooling.core.runtime;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.event.JarAddedEvent;
import org.mule.tooling.core.event.JarRemovedEvent;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.markers.DependencyResolutionRule;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.runner.IArtifactResolvingRunner;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.core.utils.ProjectLibsClasspathContainer;
import org.mule.tooling.utils.eventbus.EventBus;

public abstract class BaseClassPathContainerInitializer extends ClasspathContainerInitializer {

  /**
   * Shared zero-length array used when a project has no previous entries, or as the new set when a
   * container is removed.
   */
  private static final IClasspathEntry[] EMPTY_ARRAY = new IClasspathEntry[0];

  private final EventBus eventBus;
  private final ClasspathContainerConfigurer containerConfigurer;
  /**
   * Last entries installed for each project; they are the baseline for event diffs and what
   * getClasspathEntries returns.
   */
  private final Map<IProject, IClasspathEntry[]> resolvedEntriesPerProject = new ConcurrentHashMap<>();
  /**
   * Evaluated on every getResolverRunner call; with an empty Optional the runner is looked up from
   * the Studio context each time.
   */
  private final Supplier<IArtifactResolvingRunner> resolverRunner;

  public BaseClassPathContainerInitializer(ClasspathContainerConfigurer classpathContainerConfigurer, EventBus eventBus,
                                           Optional<IArtifactResolvingRunner> resolvingRunner) {
    this.containerConfigurer = classpathContainerConfigurer;
    this.eventBus = eventBus;
    this.resolverRunner =
        () -> resolvingRunner.orElseGet(() -> EclipseContextHelper.getFromStudioContext(IArtifactResolvingRunner.class));

    // Dropping the cached entries on close means the next doInitialize for a reopened project
    // reports every entry as added.
    eventBus.registerListener(CoreEventTypes.ResourceEvents.ON_MULE_PROJECT_EVENT, new IMuleProjectEventListener() {

      @Override
      public void onMuleProjectOpened(IProject project) {}

      @Override
      public void onMuleProjectClosed(IProject project) {
        BaseClassPathContainerInitializer.this.resolvedEntriesPerProject.remove(project);
      }
    });
  }

  @Override
  public boolean canUpdateClasspathContainer(IPath containerPath, IJavaProject project) {
    // Only paths this initializer owns may be updated.
    return isThisPathContainer(containerPath);
  }

  /**
   * The callback is passed only to resolveDependencies; when the project has no declared
   * dependencies the container is removed and the callback is not run.
   */
  public void initialize(IPath containerPath, IJavaProject javaProject, Runnable callback) throws CoreException {

    if (isThisPathContainer(containerPath)) {
      final IMuleProject muleProject = this.containerConfigurer.getMuleProject(javaProject);
      // Nothing happens for a Java project with no Mule project or an inaccessible one.
      if (muleProject != null && muleProject.getProject().isAccessible()) {
        List<MavenDependency> declaredDependencies = muleProject.getDeclaredDependencies();
        if (!declaredDependencies.isEmpty()) {
          resolveDependencies(containerPath, muleProject, declaredDependencies, Optional.empty(), callback);
        } else {
          scheduleRemoveEntryJob(containerPath, muleProject);
        }
      }
    }
  }

  @Override
  public void initialize(IPath containerPath, IJavaProject javaProject) throws CoreException {
    // Plain JDT initialization uses a no-op callback.
    initialize(containerPath, javaProject, () -> {
    });
  }

  /**
   * Implementations resolve the dependencies that belong to containerPath and are expected to call
   * doInitialize with the result and then the callback.
   */
  protected abstract void resolveDependencies(IPath containerPath, IMuleProject muleProject,
                                              List<MavenDependency> declaredDependencies,
                                              Optional<DependencyResolutionConfiguration> configuration, Runnable callback);

  @Override
  public void requestClasspathContainerUpdate(IPath containerPath, IJavaProject project,
                                              IClasspathContainer containerSuggestion)
      throws CoreException {
    if (isThisPathContainer(containerPath)) {
      IClasspathContainer originalContainer = this.containerConfigurer.getClasspathContainer(containerPath, project);
      // Only containers of this type are merged with the suggestion; any other container leaves
      // the request ignored.
      if (originalContainer instanceof ProjectLibsClasspathContainer) {
        IClasspathEntry[] updatedClasspathEntries =
            ProjectClasspathUtils.getUpdatedClasspathEntries(originalContainer, containerSuggestion);
        // The merged entries are wrapped with an empty dependency list, and the cached entries and
        // jar events are not touched here.
        this.containerConfigurer.configureContainerInProjects(createClassPathContainer(Lists.newArrayList(),
                                                                                       updatedClasspathEntries,
                                                                                       project),
                                                              Collections.singleton(project), containerPath);
      }
    }
  }

  /**
   * Removal runs in a job, not inline, and its status is the job result, so a CoreException
   * becomes a failed status instead of propagating.
   */
  protected void scheduleRemoveEntryJob(IPath containerPath, IMuleProject muleProject) {
    Job removeJob = new Job("Removing " + ProjectLibsClasspathContainer.CONTAINER_NAME + " from "
        + muleProject.getProject().getName()) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        try {
          BaseClassPathContainerInitializer.this.removeClasspathContainer(containerPath, muleProject);
          return Status.OK_STATUS;
        } catch (CoreException e) {
          return e.getStatus();
        }
      }
    };
    // The workspace root rule keeps this job from running at the same time as other jobs that hold
    // a rule on the workspace.
    removeJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
    removeJob.schedule();
  }

  protected void removeClasspathContainer(IPath containerPath, IMuleProject muleProject) throws CoreException {
    ProjectClasspathUtils.removeClasspathEntry(containerPath, muleProject.getJavaProject(), 1);
    // With the cache entry gone and an empty new set, every previous entry fires a
    // JarRemovedEvent.
    IClasspathEntry[] previousEntries = getOrEmptyArray(this.resolvedEntriesPerProject.remove(muleProject.getProject()));
    notifyJarChangedEvents(muleProject, EMPTY_ARRAY, previousEntries);
  }

  /**
   * Marker failures are logged, not thrown, so a resolution error callback does not fail further.
   */
  public void handleDependencyResolutionProblems(IProject project, Map<MavenDependency, List<Exception>> errorsMap) {
    try {
      DependencyResolutionRule.withErrors(errorsMap).apply(project);
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem handling error markers for project " + project.getName(), e);
    }
  }

  public void doInitialize(Map<MavenDependency, File> result, IPath containerPath, IMuleProject muleProject,
                           List<MavenDependency> dependencies) {
    // Entries with a null file are dropped here and handled later as cancelled dependencies.
    List<File> resolvedArtifacts = result.entrySet().stream()
        .filter(this::dependenciesFilter)
        .map(Map.Entry::getValue)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());

    IProject project = muleProject.getProject();
    // If no file survives the filter, the container and the cached entries stay as they were, but
    // the markers below are still reset.
    if (!resolvedArtifacts.isEmpty()) {
      IClasspathEntry[] entries = resolveClasspathEntries(muleProject, resolvedArtifacts);
      // The value that put returns is the previous set and becomes the diff baseline for the
      // events.
      IClasspathEntry[] previousEntries = getOrEmptyArray(this.resolvedEntriesPerProject.put(muleProject.getProject(), entries));
      this.containerConfigurer.configureContainerInProjects(createClassPathContainer(dependencies, entries,
                                                                                     muleProject.getJavaProject()),
                                                            Collections.singleton(muleProject.getJavaProject()),
                                                            containerPath);
      notifyJarChangedEvents(muleProject, entries, previousEntries);
    }

    // Clearing comes first so the cancelled-dependency marker set next is not wiped out.
    clearErrorMarkers(project);
    setCancelledDependenciesErrorMarker(result, project);
    ClasspathInitializerHelper.refreshRelatedEditors(muleProject, containerPath);
  }

  private void notifyJarChangedEvents(IMuleProject muleProject, IClasspathEntry[] entries, IClasspathEntry[] previousEntries) {
    // Diffs by path. For example, previous {a.jar, b.jar} and new {b.jar, c.jar} give an added
    // event for c.jar and a removed event for a.jar. b.jar is compared, and if it changed only
    // native library events can fire.
    Map<IPath, IClasspathEntry> previousEntriesByPath = ProjectClasspathUtils.mapByPath(previousEntries);

    for (IClasspathEntry entry : entries) {
      IPath entryPath = entry.getPath();
      // Removing matched paths leaves only the entries missing from the new set for the removed
      // pass below.
      IClasspathEntry previousValue = previousEntriesByPath.remove(entryPath);
      boolean wasPresent = previousValue != null;

      if (!wasPresent) {
        eventBus.fireEvent(new JarAddedEvent(getEntryFile(entry), muleProject));
      } else if (!previousValue.equals(entry)) {
        notifyIfNativeLibrariesChanged(muleProject, entry, previousValue);
      }
    }

    Collection<IClasspathEntry> removedEntries = previousEntriesByPath.values();
    removedEntries.forEach(removedEntry -> eventBus.fireEvent(new JarRemovedEvent(getEntryFile(removedEntry), muleProject)));
  }

  /**
   * A directory path marks a native library entry, whose path is the library's parent folder, so
   * the event names the library file from its attribute. Without that attribute the directory
   * itself is used.
   */
  private File getEntryFile(IClasspathEntry entry) {
    File originalFile = entry.getPath().toFile();
    File file = originalFile;
    if (file.isDirectory()) {
      file = getNativeLibraryPath(entry).map(File::new).orElseGet(() -> originalFile);
    }

    return file;
  }

  /**
   * Any other difference between the two entries fires no event; only a change in the native
   * library path does, as a removal followed by an addition.
   */
  private void notifyIfNativeLibrariesChanged(IMuleProject muleProject, IClasspathEntry entry, IClasspathEntry previousValue) {
    Optional<String> previousNativeLibrary = getNativeLibraryPath(previousValue);
    Optional<String> currentNativeLibrary = getNativeLibraryPath(entry);

    if (!previousNativeLibrary.equals(currentNativeLibrary)) {
      previousNativeLibrary.ifPresent(path -> eventBus.fireEvent(new JarRemovedEvent(new File(path), muleProject)));
      currentNativeLibrary.ifPresent(path -> eventBus.fireEvent(new JarAddedEvent(new File(path), muleProject)));
    }
  }

  /**
   * The first library-path attribute wins; none gives an empty result.
   */
  private Optional<String> getNativeLibraryPath(IClasspathEntry entry) {
    for (IClasspathAttribute attribute : entry.getExtraAttributes()) {
      String attributeName = attribute.getName();

      if (JavaRuntime.CLASSPATH_ATTR_LIBRARY_PATH_ENTRY.equals(attributeName)) {
        return Optional.of(attribute.getValue());
      }
    }

    return Optional.empty();
  }

  /**
   * Jar and zip files become library entries with a source attachment, and pom files are skipped.
   * Any other file is treated as a native library: the entry points at its parent folder and
   * carries a library-path attribute naming the file.
   */
  private IClasspathEntry[] resolveClasspathEntries(IMuleProject muleProject, List<File> resolvedArtifacts) {
    IServerDefinition serverDefinition = muleProject.getServerDefinition();
    IClasspathEntry[] entries = new IClasspathEntry[resolvedArtifacts.size()];
    int i = 0;
    for (File file : resolvedArtifacts) {
      final IClasspathEntry entry;
      if (CoreUtils.isJarFile(file) || CoreUtils.isZipFile(file)) {
        entry = JavaCore.newLibraryEntry(new Path((file.getAbsolutePath())),
                                         ProjectClasspathUtils.getSourceAttachment(serverDefinition,
                                                                                   new Path(file.getAbsolutePath())),
                                         null);
      } else if (CoreUtils.isPomFile(file)) {
        continue;
      } else {
        IClasspathAttribute newClasspathAttribute =
            JavaCore.newClasspathAttribute(JavaRuntime.CLASSPATH_ATTR_LIBRARY_PATH_ENTRY, file.getAbsolutePath());
        entry = JavaCore.newLibraryEntry(new Path((file.getParentFile().getAbsolutePath())), null, null, null,
                                         new IClasspathAttribute[] {newClasspathAttribute}, false);
      }
      entries[i++] = entry;
    }
    // The array is sized for every file, so skipped poms leave unused slots. For example, [a.jar,
    // a.pom, lib.so] fills 2 of 3 slots and is trimmed to 2.
    if (entries.length != i) {
      entries = Arrays.copyOfRange(entries, 0, i);
    }
    return entries;
  }

  private void setCancelledDependenciesErrorMarker(Map<MavenDependency, File> result, IProject project) {
    // A dependency whose resolved file is null counts as cancelled and gets a failed-dependencies
    // marker.
    List<MavenDependency> cancelledDependencies = result.entrySet().stream()
        .filter(entry -> entry.getValue() == null)
        .map(entry -> entry.getKey())
        .collect(Collectors.toList());
    try {
      if (!cancelledDependencies.isEmpty()) {
        DependencyResolutionRule.withFailedDependencies(cancelledDependencies).apply(project);
      }
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem clearing error markers for dependencies resolution for project " + project, e);
    }
  }

  protected boolean isMuleExtension(MavenDependency dependency) {
    // A dependency with no classifier is never a Mule extension, API or RAML fragment; the checks
    // below work the same way.
    return dependency.getClassifier()
        .map("mule-plugin"::equals)
        .orElse(false);
  }

  protected boolean isAPIDependency(MavenDependency dependency) {
    return dependency.getClassifier().map(classifier -> CoreUtils.isAPIClassifier(classifier))
        .orElse(false);
  }

  protected boolean isRAMLFragmentDependency(MavenDependency dependency) {
    return dependency.getClassifier()
        .map("raml-fragment"::equals)
        .orElse(false);
  }

  protected boolean isAsyncAPIDependency(MavenDependency dependency) {
    return MavenUtils.isAsyncApiSpec(dependency);
  }

  private void clearErrorMarkers(IProject project) {
    try {
      DependencyResolutionRule.withValidResult().apply(project);
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem clearing error markers for dependencies resolution for project " + project, e);
    }
  }

  @Override
  public Object getComparisonID(IPath containerPath, IJavaProject project) {
    // The container path alone is the comparison ID, whatever the project.
    return containerPath;
  }

  private IClasspathEntry[] getOrEmptyArray(IClasspathEntry[] entries) {
    // Turns a missing map value into the shared empty array so the diff code needs no null checks.
    return Optional.ofNullable(entries).orElse(EMPTY_ARRAY);
  }

  protected abstract boolean isThisPathContainer(IPath containerPath);

  protected abstract IClasspathContainer createClassPathContainer(List<MavenDependency> dependencies, IClasspathEntry[] entries,
                                                                  IJavaProject javaProject);

  protected abstract boolean dependenciesFilter(Map.Entry<MavenDependency, File> entry);

  protected IArtifactResolvingRunner getResolverRunner() {
    return resolverRunner.get();
  }

  protected ClasspathContainerConfigurer getClassPathContainerConfigurer() {
    return containerConfigurer;
  }

  public IClasspathEntry[] getClasspathEntries(IProject project) {
    IClasspathEntry[] result = resolvedEntriesPerProject.getOrDefault(project, null);
    if (result != null) {
      // Returns a copy of the array so callers cannot change the cached one; null means nothing
      // has been resolved for the project.
      result = result.clone();
    }
    return result;
  }

}
