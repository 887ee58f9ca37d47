/*
 * Turns Maven coordinates into external module contributions for a project. Coordinates that the
 * contribution manager already knows are used as they are. The rest go through the dependency
 * resolver and are then loaded as modules. doRun splits progress into three equal thirds:
 * resolution, sorting the results, and building the modules. It also gathers the exceptions for
 * each dependency. Outcomes are only stored through onSuccess and onError, and the inherited run
 * passes them to the callback afterwards. The resolver session used here leaves out test-scoped
 * dependencies.
 */
package org.mule.tooling.core.module.internal.runner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.maven.artifact.resolver.AbstractArtifactResolutionException;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.collection.DependencySelector;
import org.eclipse.aether.util.artifact.JavaScopes;
import org.eclipse.aether.util.graph.selector.AndDependencySelector;
import org.eclipse.aether.util.graph.selector.ScopeDependencySelector;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.DependencyResolutionException;
import org.mule.tooling.core.m2.IDependencyResolver;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.DependencyResolutionResult;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.IModuleContributionManager;
import org.mule.tooling.core.module.runner.Callback;
import org.mule.tooling.model.project.MuleExtension;

public class DownloadTask extends Task<List<ExternalContributionMuleModule>> {

  public DownloadTask(IMuleProject project, List<MavenDependency> dependencies, Callback<List<ExternalContributionMuleModule>> callback, IProgressMonitor monitor) {
    this(project, dependencies, callback, DEFAULT_DEPENDENCY_RESOLVER_FACTORY, monitor);
  }

  public DownloadTask(IMuleProject project, List<MavenDependency> dependencies, Callback<List<ExternalContributionMuleModule>> callback,
      Function<Consumer<DefaultRepositorySystemSession>, IDependencyResolver> dependencyResolverFactory, IProgressMonitor monitor) {
    super(project, dependencies, callback, dependencyResolverFactory, monitor);
  }

  @Override
  public String getDescription() {
    return "Initializing " + muleProject.getName() + " project modules " + dependencies.stream().map(MavenCore::getCoords).collect(Collectors.joining(", "));
  }

  @SuppressWarnings("restriction")
  @Override
  public boolean doRun(IProgressMonitor monitor) {
    // With PROGRESS_SIZE at 10,000,000, each of the three phases gets 3,333,333 units.
    SubMonitor subMonitor = SubMonitor.convert(monitor, "Resolving modules", PROGRESS_SIZE);
    final List<MuleExtension> availableModules = muleProject.getDeclaredExtensions();
    // A set, so a dependency listed twice is resolved only once; it is sized for the requested
    // dependencies plus the project's declared extensions.
    final Set<MavenDependency> dependenciesToResolve = new HashSet<>(dependencies.size() + availableModules.size());
    final Set<ExternalContributionMuleModule> resolvedModules = new HashSet<>();
    
    final IModuleContributionManager moduleContributionManager = MuleCorePlugin.getModuleContributionManager();
    // A dependency whose coordinates already map to a known external module for the project's
    // server definition skips resolution entirely.
    for (MavenDependency mavenDependency : dependencies) {
      Optional<ExternalContributionMuleModule> externalModule = moduleContributionManager.getExternalModule(muleProject.getServerDefinition(), MavenCore.getCoords(mavenDependency));
      if (externalModule.isPresent()) {
        resolvedModules.add(externalModule.get());
      } else {
        dependenciesToResolve.add(mavenDependency);
      }
    }
    
    final List<Repository> projectRepos = this.muleProject.getProjectRepositories();
    
    try {
      // Only the still-unknown dependencies are resolved here, and if every dependency was already
      // known the set passed in is empty.
      final List<DependencyResolutionResult> results = getDependencyResolver(subMonitor).resolvePluginDependencies(muleProject, dependenciesToResolve, subMonitor.split(PROGRESS_SIZE / 3));
      final List<DependencyResolutionResult> successResults = new LinkedList<>();
      final List<DependencyResolutionResult> failureResults = new LinkedList<>();
      subMonitor.beginTask("Loading extension models", PROGRESS_SIZE / 3);
      for (DependencyResolutionResult result : results) {
        // Each result moves the bar by an equal share, e.g. 4 results give 3,333,333 / 4 = 833,333
        // units each. The loop body runs only when results is non-empty, so the division never
        // meets zero.
        final int stepSize = (PROGRESS_SIZE / 3) / results.size();
        if (result.isSuccessful()) {
          successResults.add(result);
        } else {
          failureResults.add(result);
        }
        subMonitor.split(stepSize);
      }

      subMonitor.beginTask("Initializing modules editors", PROGRESS_SIZE / 3);
      for (DependencyResolutionResult result : successResults) {
        int stepSize = (PROGRESS_SIZE / 3) / successResults.size();
        ExternalContributionMuleModule module = null;
        try {
          // The module is built with the project repositories so that artifacts available only
          // there can be read. A thrown exception is attached to the result so that it can reach
          // the error map.
          module = moduleContributionManager.getExternalModule(muleProject.getServerDefinition(), result.getDependency(), projectRepos);
        } catch (Exception e) {
          result.addException(e);
          failureResults.add(result);
        }
        if (module != null) {
          resolvedModules.add(module);
        } else {
          failureResults.add(result);
        }
        subMonitor.split(stepSize);
      }
      Map<MavenDependency, List<Exception>> exceptionsMap =
          new HashMap<MavenDependency, List<Exception>>(failureResults.size());
      // Only results that still report failure enter the map, keyed by dependency. A later entry
      // for the same dependency replaces an earlier one.
      failureResults.stream()
          .filter(failureResult -> !failureResult.isSuccessful())
          .forEach(failureResult -> 
              exceptionsMap.put(failureResult.getDependency(), failureResult.getExceptions()));

      // result turns false once any error is recorded and stays false even when some modules were
      // also resolved. Callers therefore see partial success as failure, while the callback still
      // receives both outcomes.
      boolean result = true;
      if (!exceptionsMap.isEmpty()) {
        onError(exceptionsMap);
        result &= false;
      }
      // Any resolved module is reported, and the early return skips the fallback below.
      if (!resolvedModules.isEmpty()) {
        onSuccess(new ArrayList<>(resolvedModules));
        result &= true;
        return result;
      }
      // Reaching this point with no modules and no recorded errors would leave the callback
      // silent, so every requested dependency gets a synthetic IllegalStateException. An empty
      // dependency list returns true with nothing reported.
      if (exceptionsMap.isEmpty()) {
        final List<MavenDependency> dependenciesToReportError = dependencies;
        if (!dependenciesToReportError.isEmpty()) {
          onError(mapDependenciesToException(dependenciesToReportError,
              new IllegalStateException("no exceptions recorded but no modules resolved either")));
          result &= false;
        }
      }
      return result;
    } catch (DependencyResolutionException e) {
      // When the cause names a failing artifact, only the first requested dependency whose GA
      // matches is blamed. Otherwise every dependency that was sent for resolution gets the
      // exception.
      if (e.getCause() instanceof AbstractArtifactResolutionException) {
          AbstractArtifactResolutionException artifactResolutionException = (AbstractArtifactResolutionException) e.getCause();
          Optional<MavenDependency> dependency = dependencies.stream()
                                                             .filter(dep -> matches(artifactResolutionException.getArtifact(), dep))
                                                             .findFirst();
          if (dependency.isPresent()) {
            onError(mapDependenciesToException(Arrays.asList(dependency.get()), e));
            return false;
          }
      }
      onError(mapDependenciesToException(dependenciesToResolve, e));
      return false;
    } finally {
      subMonitor.done();
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  protected DependencySelector getDependencySelector(DependencySelector baseSelector) {
    // Keeps the base selection rules and also drops dependencies in the test scope from the graph.
    return new AndDependencySelector(baseSelector, new ScopeDependencySelector(JavaScopes.TEST));
  }

}
