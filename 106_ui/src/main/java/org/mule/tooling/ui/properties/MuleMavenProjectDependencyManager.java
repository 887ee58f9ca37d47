/*
 * Manages a Mule project's plain Maven dependencies through a MavenMuleProjectDecorator.
 * Coordinates are resolved with the artifact resolving runner, and only resolved keys whose GAV
 * matches a requested dependency are kept before the decorator edits the project. When a
 * preference is on, adding a dependency and async batch resolution first make sure the project
 * lists the current Exchange Maven repository. Sync methods store the callback outcome in an
 * ObjectHolder, and async methods forward success, error and doFinally to the caller's Callback.
 * Subclasses supply the dependency list and snapshot handling.
 */
package org.mule.tooling.ui.properties;

import static java.util.Arrays.asList;
import static org.mule.tooling.core.auth.PlatformUrls.getMavenFacadeUrl;
import static org.mule.tooling.core.m2.utils.MavenUtils.getGAV;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.m2.ExchangeMavenFacade;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.runner.ArtifactResolvingRunnerFactory;
import org.mule.tooling.core.module.runner.Callback;
import org.mule.tooling.core.module.runner.DependenciesCallback;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.utils.ObjectHolder;

public abstract class MuleMavenProjectDependencyManager implements IDependencyManager<MavenDependency> {

  protected MavenMuleProjectDecorator mavenMuleProjectDecorator;

  public MuleMavenProjectDependencyManager(MavenMuleProjectDecorator mavenProjectDecorator) {
    this.mavenMuleProjectDecorator = mavenProjectDecorator;
  }

  public MuleMavenProjectDependencyManager(IMuleProject project) {
    // Wraps the plain project in a decorator so dependency and repository edits go through it.
    this.mavenMuleProjectDecorator = MavenMuleProjectDecorator.decorate(project);
  }

  @Override
  public abstract void forceSnapshotUpdate(MavenDependency dependency);

  @Override
  public abstract CompletableFuture<Boolean> checkNewSnapshot(MavenDependency dependency);

  @Override
  public abstract List<MavenDependency> getDependencies();

  @Override
  public Result<MavenDependency> resolveDependency(MavenDependency toResolve) {

    // The holder is read right after the sync run; if no resolved key matches the request, nothing
    // is set by the success path.
    ObjectHolder<Result<MavenDependency>> result = new ObjectHolder<>();

    IMuleProject muleProject = mavenMuleProjectDecorator.getMuleProject();
    // depList is the list the GAV filter matches against; the runner call builds its own
    // single-element list with the same dependency.
    List<MavenDependency> depList = asList(toResolve);
    // From the resolved map's keys, the first whose GAV equals the request becomes the result; for
    // example, asking for g:a:1 when the keys are g:a:1 and x:y:2 returns the resolved g:a:1 key
    // object, not toResolve itself.
    ArtifactResolvingRunnerFactory.syncInstance()
        .runResolvingDependencies(muleProject, asList(toResolve),
                                  DependenciesCallback.builder()
                                      .onSuccess(resolvedArtifacts -> resolvedArtifacts.keySet()
                                          .stream()
                                          .filter(dep -> isContainedIn(dep, depList))
                                          .findFirst()
                                          .ifPresent(successDep -> result.set(new Result<>(successDep))))
                                      .onError(errorsMap -> result.set(new Result<>(errorsMap)))
                                      .build(),
                                  new NullProgressMonitor());

    return result.get();
  }

  @Override
  public Result<MavenDependency> removeDependencyFromProject(MavenDependency toRemove) {
    final Result<MavenDependency> resolvedDependency = resolveDependency(toRemove);
    // A failed resolution carries no result, so nothing is removed and the failure is returned
    // unchanged.
    resolvedDependency.getResult().ifPresent(dependencyToRemove -> mavenMuleProjectDecorator.removeDependency(dependencyToRemove));
    return resolvedDependency;
  }

  @Override
  public Result<MavenDependency> removeDependenciesFromProject(Collection<IDependency> dependenciesToRemove) {
    // Empty input returns null, as in the module manager.
    if (dependenciesToRemove.isEmpty()) {
      return null;
    }
    // Every dependency is removed before any result is checked; the first failure is returned,
    // otherwise the last result.
    List<Result<MavenDependency>> results = dependenciesToRemove.stream()
        .map(dep -> removeDependencyFromProject(dep.getDependency())).collect(Collectors.toList());
    for (Result<MavenDependency> result : results) {
      if (result.isFailure()) {
        return result;
      }
    }
    return results.get(results.size() - 1);
  }

  @Override
  public Result<MavenDependency> addDependencyToProject(MavenDependency toAdd) {
    // The repository check runs before resolution and only when the preference is on.
    if (isAddExchangeRepositoriesToPomEnabled())
      addExchangeMavenRepositoryIfNecessary();
    final Result<MavenDependency> resolvedDependency = resolveDependency(toAdd);
    resolvedDependency.getResult().ifPresent(dependencyToAdd -> mavenMuleProjectDecorator.addDependency(dependencyToAdd));
    return resolvedDependency;
  }

  private boolean isAddExchangeRepositoriesToPomEnabled() {
    return MuleUIPlugin.getDefault().getPreferenceStore().getBoolean("add_exchange_repositories_to pom");
  }

  /**
   * Three cases: if the current Exchange repository id is already present, nothing changes;
   * otherwise it is inserted before the first repository with an old Exchange id, or appended when
   * there is none.
   */
  private void addExchangeMavenRepositoryIfNecessary() {
    Optional<Repository> exchangeCurrentRepository = mavenMuleProjectDecorator.getRepositories().stream()
        .filter(repository -> ExchangeMavenFacade.getCurrentId().equals(repository.getId())).findFirst();
    if (!exchangeCurrentRepository.isPresent()) {
      Optional<Repository> oldExchangeRepository = mavenMuleProjectDecorator.getRepositories().stream()
          .filter(repository -> ExchangeMavenFacade.getOldRepositoryIds().contains(repository.getId())).findFirst();
      if (oldExchangeRepository.isPresent()) {
        mavenMuleProjectDecorator.addRepositoryBefore(ExchangeMavenFacade.getCurrentId(), ExchangeMavenFacade.getCurrentName(),
                                                      getMavenFacadeUrl(), oldExchangeRepository.get());
      } else {
        mavenMuleProjectDecorator.addRepository(ExchangeMavenFacade.getCurrentId(), ExchangeMavenFacade.getCurrentName(),
                                                getMavenFacadeUrl());
      }
    }
  }

  @Override
  public Result<List<MavenDependency>> resolveDependencies(List<MavenDependency> dependency) {

    ObjectHolder<Result<List<MavenDependency>>> result = new ObjectHolder<>();

    IMuleProject muleProject = mavenMuleProjectDecorator.getMuleProject();
    ArtifactResolvingRunnerFactory.syncInstance()
        .runResolvingDependencies(muleProject, dependency,
                                  DependenciesCallback.builder()
                                      .onSuccess(resolvedArtifacts -> result
                                          .set(new Result<>(resolvedArtifacts.keySet().stream()
                                              .filter(dep -> isContainedIn(dep, dependency)).collect(Collectors.toList()))))
                                      .onError(errorsMap -> result.set(new Result<>(errorsMap)))
                                      .build(),
                                  new NullProgressMonitor());

    return result.get();
  }

  private boolean isContainedIn(MavenDependency dep, List<MavenDependency> dependencies) {
    // Two dependencies match when their getGAV values are equal.
    return dependencies.stream().anyMatch(depToMatch -> getGAV(depToMatch).equals(getGAV(dep)));
  }

  @Override
  public void asyncResolveDependencies(List<MavenDependency> toResolve, Callback<List<MavenDependency>> callback) {
    // Batch async resolution applies the same optional repository step as adding.
    if (isAddExchangeRepositoriesToPomEnabled())
      addExchangeMavenRepositoryIfNecessary();
    IMuleProject muleProject = mavenMuleProjectDecorator.getMuleProject();
    ArtifactResolvingRunnerFactory.asyncInstance()
        .runResolvingDependencies(muleProject, toResolve,
                                  DependenciesCallback.builder()
                                      .onSuccess(resolvedArtifacts -> callback
                                          .onSuccess(resolvedArtifacts.keySet().stream()
                                              .filter(dep -> isContainedIn(dep, toResolve)).collect(Collectors.toList())))
                                      .onError(errorsMap -> callback.onError(errorsMap))
                                      .doFinally(() -> callback.doFinally())
                                      .build(),
                                  new NullProgressMonitor());
  }

  @Override
  public void asyncResolveDependency(MavenDependency toResolve, Callback<MavenDependency> callback) {
    IMuleProject muleProject = mavenMuleProjectDecorator.getMuleProject();
    List<MavenDependency> depList = asList(toResolve);
    // Only the resolved key matching the single requested GAV is passed to the caller's onSuccess;
    // errors and doFinally are forwarded unchanged.
    ArtifactResolvingRunnerFactory.asyncInstance()
        .runResolvingDependencies(muleProject, depList,
                                  DependenciesCallback.builder()
                                      .onSuccess(resolvedArtifacts -> callback
                                          .onSuccess(resolvedArtifacts.keySet().stream()
                                              .filter(dep -> isContainedIn(dep, depList)).findFirst().get()))
                                      .onError(errorsMap -> callback.onError(errorsMap))
                                      .doFinally(() -> callback.doFinally())
                                      .build(),
                                  new NullProgressMonitor());
  }

  @Override
  public boolean supportSnapshots() {
    // Maven dependencies allow snapshot versions, unlike the module wizard's search.
    return true;
  }
}
