/*
 * Manages a project's Mule extension modules as dependencies. It resolves Maven coordinates into
 * ExternalContributionMuleModule objects through the artifact resolving runner, then adds them to
 * or removes them from the IMuleProject. The synchronous methods use the sync runner and return
 * whatever outcome its callback stored in an ObjectHolder. The async methods hand the caller's
 * Callback straight to the async runner. Adding and removing both resolve first and change the
 * project only when resolution did not fail, and the two snapshot operations throw
 * NotImplementedException.
 */
package org.mule.tooling.ui.properties;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static org.mule.tooling.core.io.EditingScope.TEST;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.MavenDependency.Scope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.runner.ArtifactResolvingRunnerFactory;
import org.mule.tooling.core.module.runner.Callback;
import org.mule.tooling.core.module.runner.ExtensionsCallback;
import org.mule.tooling.core.module.runner.SingleExtensionCallback;
import org.mule.tooling.utils.ObjectHolder;

public class ModuleDependencyManager implements IDependencyManager<ExternalContributionMuleModule> {

  private IMuleProject muleProject;

  public ModuleDependencyManager(IMuleProject muleProject) {
    this.muleProject = muleProject;
  }

  @Override
  public Result<ExternalContributionMuleModule> resolveDependency(MavenDependency toResolve) {

    // The holder lets the success and error lambdas store their outcome; it is read right after
    // runResolvingExtension, so the returned value is whatever the callback set during that call.
    ObjectHolder<Result<ExternalContributionMuleModule>> result = new ObjectHolder<>();

    ArtifactResolvingRunnerFactory.syncInstance()
        .runResolvingExtension(muleProject, toResolve,
                               SingleExtensionCallback.builder()
                                   .onSuccess(externalModule -> result.set(new Result<>(externalModule)))
                                   .onError(depToExceptions -> result.set(new Result<>(depToExceptions)))
                                   .build(),
                               new NullProgressMonitor());

    return result.get();
  }

  @Override
  public Result<ExternalContributionMuleModule> removeDependencyFromProject(MavenDependency toRemove) {

    try {
      // Removal resolves the coordinates first so the project receives the resolved module object;
      // a failed resolution is returned as-is and the project is left untouched.
      Result<ExternalContributionMuleModule> resolveDependency = resolveDependency(toRemove);
      if (resolveDependency.isFailure()) {
        return resolveDependency;
      }
      // A result that is not a failure is taken to carry the module, so the Optional is unwrapped
      // directly.
      ExternalContributionMuleModule removedDependency = resolveDependency.getResult().get();

      muleProject.removeMuleExtension(removedDependency);
      return new Result<ExternalContributionMuleModule>(removedDependency);
    } catch (CoreException e) {
      // A CoreException from the project becomes a failure in the same shape as a resolution
      // error: a map from the requested dependency to its list of exceptions.
      return new Result<>(singletonMap(toRemove, asList(e)));
    }
  }

  @Override
  public Result<ExternalContributionMuleModule> removeDependenciesFromProject(Collection<IDependency> dependenciesToRemove) {
    // Empty input yields null rather than a Result, so callers must handle null.
    if (dependenciesToRemove.isEmpty()) {
      return null;
    }
    // Every dependency is removed before any result is inspected, so a failure does not stop the
    // removals after it.
    List<Result<ExternalContributionMuleModule>> results = dependenciesToRemove.stream()
        .map(dep -> removeDependencyFromProject(dep.getDependency())).collect(Collectors.toList());
    // The first failure in iteration order wins; for example, removing A, B and C where B fails
    // returns B's failure, although A and C were still removed.
    for (Result<ExternalContributionMuleModule> result : results) {
      if (result.isFailure()) {
        return result;
      }
    }
    // With no failures, only the last dependency's result is returned.
    return results.get(results.size() - 1);
  }

  @Override
  public Result<ExternalContributionMuleModule> addDependencyToProject(MavenDependency toAdd) {
    Result<ExternalContributionMuleModule> resolveDependency = resolveDependency(toAdd);
    if (resolveDependency.isFailure()) {
      return resolveDependency;
    }

    try {
      ExternalContributionMuleModule externalContributionMuleModule = resolveDependency.getResult().get();
      // TEST scope goes to the test extensions; every other scope, including a null scope
      // (Scope.TEST.equals(null) is false), goes to the main extensions.
      if (Scope.TEST.equals(toAdd.getScope())) {
        muleProject.addMuleTestExtension(externalContributionMuleModule);
      } else {
        muleProject.addMuleExtension(externalContributionMuleModule);
      }
    } catch (CoreException e) {
      // The successful resolution result is replaced, so the caller sees the error even though
      // resolving worked.
      resolveDependency = new Result<>(singletonMap(toAdd, asList(e)));
    }
    return resolveDependency;
  }

  @Override
  public List<ExternalContributionMuleModule> getDependencies() {
    // Reads the external modules from the module manager obtained for the TEST editing scope.
    return muleProject.getModuleManager(TEST).getExternalModules();
  }

  @Override
  public Result<List<ExternalContributionMuleModule>> resolveDependencies(List<MavenDependency> toResolve) {

    // Uses the same holder pattern as resolveDependency, with the list-typed callback.
    ObjectHolder<Result<List<ExternalContributionMuleModule>>> result = new ObjectHolder<>();

    ArtifactResolvingRunnerFactory.syncInstance()
        .runResolvingExtensions(muleProject, toResolve,
                                ExtensionsCallback.builder()
                                    .onSuccess(externalModules -> result.set(new Result<>(externalModules)))
                                    .onError(depToExceptions -> result.set(new Result<>(depToExceptions)))
                                    .build(),
                                new NullProgressMonitor());
    return result.get();
  }

  @Override
  public void asyncResolveDependencies(List<MavenDependency> toResolve,
                                       Callback<List<ExternalContributionMuleModule>> callback) {

    // The caller's callback is passed on unwrapped, so it receives the runner's results and errors
    // directly.
    ArtifactResolvingRunnerFactory.asyncInstance()
        .runResolvingExtensions(muleProject, toResolve,
                                callback, new NullProgressMonitor());
  }

  @Override
  public void asyncResolveDependency(MavenDependency toResolve, Callback<ExternalContributionMuleModule> callback) {
    ArtifactResolvingRunnerFactory.asyncInstance()
        .runResolvingExtension(muleProject, toResolve,
                               callback, new NullProgressMonitor());
  }

  @Override
  public void forceSnapshotUpdate(MavenDependency dependency) {
    throw new NotImplementedException();
  }

  @Override
  public CompletableFuture<Boolean> checkNewSnapshot(MavenDependency dependency) {
    throw new NotImplementedException();
  }
}
