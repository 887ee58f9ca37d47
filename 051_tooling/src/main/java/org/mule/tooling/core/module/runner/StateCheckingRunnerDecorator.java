/*
 * Wraps another runner so that a result reaches the caller only if the requested dependencies
 * still stand in the project as they did at request time. When a request is made, decorateCallback
 * splits the requested dependencies into present and absent ones. When onSuccess or onError fires,
 * the wrapped callback re-reads the project and forwards only if each present one is still present
 * and each absent one is still absent. Presence is judged by a key built from coordinates,
 * classifier and type, matched against the project's extensions and declared dependencies.
 */
package org.mule.tooling.core.module.runner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.utils.collection.ListView;

/**
 * Decorator for {@link IArtifactResolvingRunner}. Before calling the callback it checks that the requested dependencies are
 * still present in (or still absent from) the project as they were when the resolution was requested (specially usefull for
 * changing the state in the UI following the result of the resolving).
 * 
 *
 */
public class StateCheckingRunnerDecorator implements IArtifactResolvingRunner {

  private final IArtifactResolvingRunner decorated;

  public StateCheckingRunnerDecorator(IArtifactResolvingRunner decorated) {
    this.decorated = decorated;
  }


  @Override
  public void runResolvingExtension(IMuleProject muleProject, MavenDependency dependency,
                                    Callback<ExternalContributionMuleModule> callback, IProgressMonitor monitor) {
    // The single dependency is put in a one-element list so the same split-and-recheck logic
    // applies.
    decorated.runResolvingExtension(muleProject, dependency,
                                    decorateCallback(SingleExtensionCallback.copyFrom(callback), callback, muleProject,
                                                     Arrays.asList(new MavenDependency[] {dependency})),
                                    monitor);
  }

  @Override
  public void runResolvingExtensions(IMuleProject muleProject, List<MavenDependency> dependencies,
                                     Callback<List<ExternalContributionMuleModule>> callback, IProgressMonitor monitor) {
    decorated.runResolvingExtensions(muleProject, dependencies,
                                     decorateCallback(ExtensionsCallback.copyFrom(callback), callback, muleProject, dependencies),
                                     monitor);
  }

  @Override
  public void runResolvingDependencies(IMuleProject muleProject, List<MavenDependency> dependencies,
                                       Callback<Map<MavenDependency, File>> callback, IProgressMonitor monitor) {
    decorated.runResolvingDependencies(muleProject, dependencies,
                                       decorateCallback(DependenciesCallback.copyFrom(callback), callback, muleProject,
                                                        dependencies),
                                       monitor);
  }

  @Override
  public void runResolvingDependencies(IMuleProject muleProject, List<MavenDependency> dependencies,
                                       Callback<Map<MavenDependency, File>> callback,
                                       DependencyResolutionConfiguration configuration, IProgressMonitor monitor) {
    decorated.runResolvingDependencies(muleProject, dependencies,
                                       decorateCallback(DependenciesCallback.copyFrom(callback), callback, muleProject,
                                                        dependencies),
                                       configuration, monitor);
  }

  /**
   * The snapshot is taken on the calling thread before the request is handed on. For example, a
   * request for A and B with A in the project and B not gives present [A] and absent [B]; if B is
   * added before the result arrives, onSuccess or onError is dropped. doFinally is not overridden,
   * so it is always forwarded.
   */
  private <T> Callback<T> decorateCallback(Builder<T> builder, Callback<T> callback, IMuleProject muleProject,
                                           List<MavenDependency> dependencies) {
    Predicate<? super MavenDependency> containedInProject = getProjectContainmentPredicate(muleProject);
    final List<MavenDependency> requestedPresentDependencies =
        dependencies.stream().filter(containedInProject).collect(Collectors.toList());
    final List<MavenDependency> requestedAbsentDependencies =
        dependencies.stream().filter(containedInProject.negate()).collect(Collectors.toList());
    return builder.onSuccess(x -> {
      if (isCurrentStateValid(muleProject, requestedPresentDependencies, requestedAbsentDependencies))
        callback.onSuccess(x);
    })
        .onError(x -> {
          if (isCurrentStateValid(muleProject, requestedPresentDependencies, requestedAbsentDependencies))
            callback.onError(x);
        })
        .build();

  }


  /**
   * allMatch is true on an empty list, so an empty request always passes this check.
   */
  private boolean isCurrentStateValid(IMuleProject muleProject, final List<MavenDependency> requestedPresentDependencies,
                                      final List<MavenDependency> requestedAbsentDependencies) {
    // The predicate is rebuilt here from the current project model and not reused from request
    // time, which is what lets this method notice changes.
    Predicate<? super MavenDependency> containedInProject = getProjectContainmentPredicate(muleProject);
    Predicate<? super MavenDependency> notContainedInProject = containedInProject.negate();
    if (requestedPresentDependencies.stream().allMatch(containedInProject) &&
        requestedAbsentDependencies.stream().allMatch(notContainedInProject)) {
      return true;
    }
    return false;
  }

  /**
   * Matches by key only, so a requested dependency counts as present if any project dependency
   * yields the same key.
   */
  private Predicate<? super MavenDependency> getProjectContainmentPredicate(IMuleProject muleProject) {
    Map<String, MavenDependency> projectDependenciesCoords = mapByRelevantCoords(getAllProjectDependencies(muleProject));
    return dep -> projectDependenciesCoords.containsKey(getRelevantCoords(dep));
  }

  /**
   * Collectors.toMap is given no merge function, so project dependencies must have distinct keys;
   * a repeated key throws IllegalStateException.
   */
  private Map<String, MavenDependency> mapByRelevantCoords(List<MavenDependency> allProjectDependencies) {
    return allProjectDependencies.stream().collect(Collectors.toMap(dep -> getRelevantCoords(dep), Function.identity()));
  }

  /**
   * A missing classifier or type is replaced by a fixed placeholder. When both are absent the key
   * ends in ":no-classifier:no-type", so such a dependency matches only others that also lack
   * both.
   */
  private String getRelevantCoords(MavenDependency dep) {
    return MavenUtils.getGAV(dep) + ":" + dep.getClassifier().orElse("no-classifier") + ":" + dep.getType().orElse("no-type");
  }

  /**
   * Joins the project model's extensions, each converted by MavenUtils.getDependency, with the
   * declared dependencies into one list view.
   */
  private List<MavenDependency> getAllProjectDependencies(IMuleProject muleProject) {
    return ListView.of(muleProject.getMuleProjectModel().getMuleExtensions().stream()
        .map(MavenUtils::getDependency).collect(Collectors.toList()),
                       muleProject.getDeclaredDependencies());
  }
}
