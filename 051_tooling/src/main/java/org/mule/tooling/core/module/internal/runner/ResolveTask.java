/*
 * Downloads a project's dependencies and reports, for each one, either the resolved file or the
 * exceptions that prevented it. If any failed resolution has a cancelled transfer in its exception
 * chain, the whole job counts as cancelled. Cancelled dependencies are then reported as successes
 * mapped to null. Results are only stored here and reach the callback when the inherited run
 * finishes.
 */
package org.mule.tooling.core.module.internal.runner;

import com.google.common.base.Throwables;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.transfer.TransferCancelledException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.DependencyResolutionException;
import org.mule.tooling.core.m2.IDependencyResolver;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.DependencyResolutionResult;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.runner.Callback;

final class ResolveTask extends Task<Map<MavenDependency, File>> {

  /**
   * Handed to the resolver on each run, and also the source of an optional custom resolver
   * factory; without one the default factory is used.
   */
  private DependencyResolutionConfiguration configuration;

  public ResolveTask(IMuleProject project, List<MavenDependency> dependencies, Callback<Map<MavenDependency, File>> callback, IProgressMonitor monitor) {
    this(project, dependencies, callback, DependencyResolutionConfiguration.createDefault(), monitor);
  }

  public ResolveTask(IMuleProject project, List<MavenDependency> dependencies, Callback<Map<MavenDependency, File>> callback,
      DependencyResolutionConfiguration configuration, IProgressMonitor monitor) {
    super(project, dependencies, callback,
        (Function<Consumer<DefaultRepositorySystemSession>, IDependencyResolver>) configuration.getResolverFactory().orElse(DEFAULT_DEPENDENCY_RESOLVER_FACTORY), monitor);
    this.configuration = configuration;
  }

  @Override
  public String getDescription() {
    return "Downloading " + muleProject.getName() + " project dependencies: " + dependencies.stream().map(MavenCore::getCoords).collect(Collectors.joining(", "));
  }

  @Override
  public boolean doRun(IProgressMonitor monitor) {
    try {
      monitor.beginTask("Resolving dependencies", PROGRESS_SIZE);

      List<DependencyResolutionResult> results = getDependencyResolver(monitor).resolveDependencies(muleProject, dependencies, this.configuration, monitor);

      Map<MavenDependency, File> resolvedArtifacts = new HashMap<>();
      Map<MavenDependency, List<Exception>> failedArtifacts = new HashMap<>();
      boolean jobCancelled = false;
      for (DependencyResolutionResult result : results) {
        MavenDependency key = result.getDependency();
        if (result.isSuccessful()) {
          File file = result.getResultFile();
          resolvedArtifacts.put(key, file);
        } else {
          List<Exception> exceptions = result.getExceptions();
          // Throwables.getCausalChain walks the cause chain of each exception, so a cancellation
          // wrapped inside other exceptions is still recognised.
          boolean cancelled = exceptions.stream()
              .flatMap(exception -> Throwables.getCausalChain(exception).stream())
              .anyMatch(TransferCancelledException.class::isInstance);
          if (cancelled) {
            jobCancelled = true;
            // A null file marks a dependency whose download was cancelled, which sets it apart
            // from a resolved file.
            resolvedArtifacts.put(key, null);
          } else {
            failedArtifacts.put(key, result.getExceptions());
          }
        }
      }

      // Cancellation suppresses error reporting. With one dependency resolved, one cancelled and
      // one failed, onSuccess gets two entries (one of them null), the failure is not reported,
      // and the task returns true.
      if (jobCancelled || failedArtifacts.isEmpty()) {
        onSuccess(resolvedArtifacts);
        return true;
      } else {
        // Without cancellation, any partial results are still reported before the errors, and the
        // task returns false.
        if (!resolvedArtifacts.isEmpty()) {
          onSuccess(resolvedArtifacts);
        }
        onError(failedArtifacts);
        return false;
      }
    } catch (DependencyResolutionException e) {
      // A failure at resolver level is attributed to every requested dependency.
      onError(mapDependenciesToException(dependencies, e));
      return false;
    } finally {
      monitor.done();
    }
  }
}
