package org.mule.tooling.ui.properties;

import static java.util.Optional.ofNullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.module.runner.Callback;

/**
 * This class provides Maven dependency management for projects.
 */
public interface IDependencyManager<T> {


  /**
   * Holds either a value or per-dependency failures. Which constructor was used decides isFailure,
   * not the field contents.
   */
  public static final class Result<T> {

    private T result;
    private Map<MavenDependency, List<Exception>> exception;
    private boolean isFailure;

    /**
     * A null result still counts as success; getResult is then empty.
     */
    public Result(T result) {
      this.result = result;
      this.isFailure = false;
    }

    /**
     * Each failing dependency maps to its list of exceptions. A null map still reports isFailure
     * true while getFailure is empty.
     */
    public Result(Map<MavenDependency, List<Exception>> exception) {
      this.exception = exception;
      this.isFailure = true;
    }

    public Optional<T> getResult() {
      return ofNullable(result);
    }

    public Optional<Map<MavenDependency, List<Exception>>> getFailure() {
      return ofNullable(exception);
    }

    public boolean isFailure() {
      return isFailure;
    }
  }

  /**
   * Resolves the given dependency if not yet resolved.
   * 
   * @param dependency Dependency to be resolved
   * @return Result of the operation
   */
  public Result<List<T>> resolveDependencies(List<MavenDependency> dependency);

  public Result<T> resolveDependency(MavenDependency dependency);

  /**
   * Async variants report through the callback instead of returning a Result.
   */
  public void asyncResolveDependencies(List<MavenDependency> dependency, Callback<List<T>> listener);

  public void asyncResolveDependency(MavenDependency dependency, Callback<T> listener);

  /**
   * Removes a dependency from the current project and if possible un-resolve it.
   * 
   * @param dependency Dependency to remove
   * @return Nothing if everything ok, error appropriately
   */
  public Result<T> removeDependencyFromProject(MavenDependency dependency);

  /**
   * Removes a collection of dependencies from the current project and if possible un-resolve it.
   * 
   * @param dependencies Collection of dependency to remove
   * @return nothing
   */
  public Result<T> removeDependenciesFromProject(Collection<IDependency> dependencies);

  /**
   * Adds a dependency to the current project and resolve it.
   * 
   * @param dependency Dependency to add
   * @return nothing if everything ok, error appropriately
   */
  public Result<T> addDependencyToProject(MavenDependency dependency);

  /**
   * Checks if there is a newer snapshot version of the requested dependency
   * 
   * @param dependency
   * @return true if there is a new version, false otherwise
   */
  public CompletableFuture<Boolean> checkNewSnapshot(MavenDependency dependency);

  /**
   * Updates a dependency if this contains a snapshot version
   * 
   * @param dependencyToUpdate
   */
  public void forceSnapshotUpdate(MavenDependency dependencyToUpdate);

  /**
   * @return all the resolved dependencies as a place to start an autocomplete field.
   */
  public List<T> getDependencies();

  /**
   * @return true if it support dependency with snapshot version, false otherwise
   */
  public default boolean supportSnapshots() {
    // Snapshot support is off unless an implementation overrides this method.
    return false;
  }

}
