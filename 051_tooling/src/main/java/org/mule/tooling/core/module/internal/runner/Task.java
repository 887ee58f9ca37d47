/*
 * Base for tasks that run Maven resolution on a project's dependencies and report to a callback.
 * run checks that the project is accessible, calls the subclass's doRun with a composite monitor,
 * and always ends with done. done hands the stored success result and error map to the callback
 * and then calls doFinally. onSuccess and onError only record values, so the last value set before
 * done is the one the callback sees. Each resolver comes from a factory that receives a session
 * configurator, which adds progress reporting and the subclass's dependency selector.
 */
package org.mule.tooling.core.module.internal.runner;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.collection.DependencySelector;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.IDependencyResolver;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.ConsoleToMonitorTransferListener;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.internal.MuleMavenClientResolver;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.runner.Callback;

abstract class Task<T> {

  /**
   * Builds a resolver from the user's Maven settings. The consumer passed in lets the task adjust
   * the repository session before it is used.
   */
  static final Function<Consumer<DefaultRepositorySystemSession>, IDependencyResolver> DEFAULT_DEPENDENCY_RESOLVER_FACTORY = (sessionConfigurator) -> new MuleMavenClientResolver(MavenCore.getUserSettings(),
        MavenCore.newUserMavenConfiguration(MavenCore.getUserSettingsFile()), sessionConfigurator);

  /**
   * Total work units handed to progress monitors; subclasses split this into phases.
   */
  public static final int PROGRESS_SIZE = 10_000_000;

  protected final IMuleProject muleProject;

  protected final List<Repository> repositories;

  protected final List<MavenDependency> dependencies;

  protected final IProgressMonitor monitor;

  /**
   * Reports both to the constructor's monitor and to any monitor passed to run later.
   */
  protected final CompositeProgressMonitor compositeMonitor;

  /**
   * Only stored here and returned by getRelatedTasks.
   */
  private final List<Task<T>> relatedTasks = new LinkedList<>();

  private final Callback<T> callback;

  private final Function<Consumer<DefaultRepositorySystemSession>, IDependencyResolver> dependencyResolverFactory;

  private T successResult;

  private Map<MavenDependency, List<Exception>> errorResult;

  protected Task(IMuleProject project, List<MavenDependency> dependencies, Callback<T> callback, Function<Consumer<DefaultRepositorySystemSession>, IDependencyResolver> dependencyResolverFactory,
      IProgressMonitor monitor) {
    this.muleProject = project;

    this.dependencyResolverFactory = dependencyResolverFactory;
    this.repositories = this.muleProject.getProjectRepositories();
    this.dependencies = dependencies;
    this.callback = callback;
    this.monitor = monitor;
    this.compositeMonitor = new CompositeProgressMonitor();
    this.compositeMonitor.append(monitor);
  }

  public boolean run(IProgressMonitor monitor) {
    try {
      if (!muleProject.isAccessible()) {
        // An inaccessible project yields an empty, non-null error map, so the callback's onError
        // still runs before doFinally.
        onError(Collections.emptyMap());
        return false;
      }

      this.compositeMonitor.append(monitor);
      try {
        return doRun(compositeMonitor);
      } catch (Throwable e) {
        // An Exception is attributed to every dependency of the task, and any other Throwable
        // gives an empty map. The throwable is rethrown after being recorded, and done still runs
        // in the finally.
        onError(e instanceof Exception ? mapDependenciesToException(this.getDependencies(), (Exception) e) : Collections.emptyMap());
        throw e;
      }
    } finally {
      done();
    }
  }

  public abstract boolean doRun(IProgressMonitor monitor);

  public abstract String getDescription();

  static String getGav(Artifact artifact) {
    return artifact.getGroupId() + ":" + artifact.getArtifactId() + ":" + artifact.getVersion();
  }

  /**
   * Null-safe comparison: two nulls count as equal, while a null and a non-null do not.
   */
  private static boolean equals(String s1, String s2) {
    if ((s1 != null && s1.equals(s2)) || (s1 == null && s2 == null)) {
      return true;
    }
    return false;
  }

  /**
   * Compares the GA strings computed for the artifact and for the dependency using the null-safe
   * equals above.
   */
  static boolean matches(Artifact artifact, MavenDependency dependency) {
    return equals(MavenCore.getGA(artifact), MavenUtils.getGA(dependency));
  }

  static boolean matches(org.apache.maven.artifact.Artifact artifact, MavenDependency dependency) {
    return equals(MavenCore.getGA(artifact), MavenUtils.getGA(dependency));
  }

  /**
   * Every dependency maps to the same exceptions list. Collectors.toMap throws
   * IllegalStateException if the collection contains the same dependency twice.
   */
  static Map<MavenDependency, List<Exception>> mapDependenciesToExceptions(Collection<MavenDependency> dependencies, List<Exception> exceptions) {
    return dependencies.stream()
      .collect(Collectors.toMap(Function.identity(), x -> exceptions));
  }

  static Map<MavenDependency, List<Exception>> mapDependenciesToException(Collection<MavenDependency> dependencies, Exception e) {
    final List<Exception> exceptions = Arrays.asList(e);
    return mapDependenciesToExceptions(dependencies, exceptions);
  }

  public IMuleProject getMuleProject() {
    return muleProject;
  }

  public List<MavenDependency> getDependencies() {
    return this.dependencies;
  }

  public List<Repository> getRepositories() {
    return repositories;
  }

  public IProgressMonitor getMonitor() {
    return monitor;
  }

  public void append(Task<T> task) {
    this.relatedTasks.add(task);
  }

  protected void onSuccess(T successResult) {
    this.successResult = successResult;
  }

  protected void onError(Map<MavenDependency, List<Exception>> errorResult) {
    this.errorResult = errorResult;
  }

  protected void done() {
    try {
      // The success result is delivered before the errors, so a task with partial success calls
      // both. doFinally runs even if either callback throws.
      Optional.ofNullable(this.successResult).ifPresent(result -> this.callback.onSuccess(result));
      Optional.ofNullable(this.errorResult).ifPresent(errors -> this.callback.onError(errors));
    } finally {
      this.callback.doFinally();
    }
  }

  public List<Task<T>> getRelatedTasks() {
    return relatedTasks;
  }

  public IDependencyResolver getDependencyResolver(IProgressMonitor monitor) {
    // Builds a new resolver on every call, with its session set up to report transfers to the
    // given monitor.
    return this.dependencyResolverFactory.apply(session -> configureSession(session, monitor));
  }

  protected void configureSession(DefaultRepositorySystemSession session, IProgressMonitor monitor) {
    session.setTransferListener(new ConsoleToMonitorTransferListener(monitor));

    DependencySelector dependencySelector = session.getDependencySelector();
    session.setDependencySelector(getDependencySelector(dependencySelector));
  }

  /**
   * Hook for subclasses; the default keeps the session's selector unchanged.
   */
  protected DependencySelector getDependencySelector(DependencySelector dependencySelector) {
    return dependencySelector;
  }

  public T getSuccessResult() {
    return successResult;
  }

  public Map<MavenDependency, List<Exception>> getErrorResult() {
    return errorResult;
  }

  @Override
  public String toString() {
    return "Task [muleProject=" + muleProject + ", dependencies=" + dependencies + "]";
  }
}
