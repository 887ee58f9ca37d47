/*
 * Hands out artifact-resolving runners. The asynchronous one is the IArtifactResolvingRunner
 * injected into a factory obtained from the Studio context. The synchronous one wraps that runner
 * in SyncDecorator, which forwards each request unchanged except for the callback: it rebuilds the
 * callback so its final step releases a semaphore that the calling thread waits on. Two shared
 * helpers turn the per-dependency error map that callbacks receive into a logged error or into
 * message text.
 */
package org.mule.tooling.core.module.runner;

import jakarta.inject.Inject;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.utils.EclipseContextHelper;

public class ArtifactResolvingRunnerFactory {

  /**
   * Filled by injection when the factory is obtained through EclipseContextHelper; both static
   * accessors return whatever runner ends up here.
   */
  @Inject
  private IArtifactResolvingRunner asyncInstance;

  /**
   * Calls factoryInstance on every invocation, so the runner is obtained again each time and not
   * kept in a static field.
   */
  public static IArtifactResolvingRunner asyncInstance() {
    return factoryInstance()._asyncInstance();
  }

  private IArtifactResolvingRunner _asyncInstance() {
    return asyncInstance;
  }

  private static ArtifactResolvingRunnerFactory factoryInstance() {
    return EclipseContextHelper.createFromStudioContext(ArtifactResolvingRunnerFactory.class);
  }

  /**
   * Each call wraps a freshly obtained async runner, and the wrapper's methods block the caller
   * until the decorated runner invokes the callback's doFinally.
   */
  public static IArtifactResolvingRunner syncInstance() {
    return new SyncDecorator(asyncInstance());
  }

  /**
   * Logs one error per dependency whose exception list is non-empty. The message holds the stack
   * traces of all its exceptions, and the first exception is passed as the logged cause;
   * dependencies mapped to an empty list are skipped.
   */
  public static final Consumer<Map<MavenDependency, List<Exception>>> ON_ERROR_LOG = errors -> errors.entrySet()
      .forEach(entry -> {
        final List<Exception> exceptions = entry.getValue();
        if (!exceptions.isEmpty()) {
          final MavenDependency dep = entry.getKey();
          final StringWriter errorsWriter = new StringWriter();
          exceptions.forEach(e -> e.printStackTrace(new PrintWriter(errorsWriter)));
          final String errorsString = errorsWriter.toString();
          MuleCorePlugin.logError("The following exceptions were encountered while resolving dependency "
              + MavenCore.getCoords(dep) + ": " + errorsString,
                                  exceptions.get(0));
        }
      });

  /**
   * Builds one line per failing dependency, each ending in the platform line separator. An empty
   * map, or one whose lists are all empty, gives an empty string. For a dependency with two
   * exceptions whose messages are a and b, the line ends in ": a, b".
   */
  public static String getErrorsMessage(Map<MavenDependency, List<Exception>> errors) {
    final StringBuilder resultBuilder = new StringBuilder();
    errors.entrySet().forEach(entry -> {
      final List<Exception> exceptions = entry.getValue();
      if (!exceptions.isEmpty()) {
        resultBuilder.append("The following exceptions were encountered while resolving dependency "
            + MavenCore.getCoords(entry.getKey())
            + ": ");
        resultBuilder.append(exceptions.stream().map(e -> e.getMessage()).collect(Collectors.joining(", ")));
        resultBuilder.append(System.lineSeparator());
      }
    });
    return resultBuilder.toString();
  }

  /**
   * Makes any IArtifactResolvingRunner blocking. Each call creates its own semaphore, so
   * concurrent calls do not release one another.
   */
  private static class SyncDecorator implements IArtifactResolvingRunner {

    private IArtifactResolvingRunner decorated;

    public SyncDecorator(IArtifactResolvingRunner decorated) {
      this.decorated = decorated;
    }

    @Override
    public void runResolvingExtension(IMuleProject muleProject, MavenDependency dependency,
                                      Callback<ExternalContributionMuleModule> callback, IProgressMonitor monitor) {
      // With zero permits, the acquire below blocks until release is called from the callback's
      // doFinally, which may run on another thread.
      final Semaphore semaphore = new Semaphore(0);
      decorated.runResolvingExtension(muleProject, dependency,
                                      runAndRelease(SingleExtensionCallback.copyFrom(callback), callback, semaphore),
                                      monitor);
      // If the decorated runner never calls doFinally, this call never returns.
      acquire(semaphore);
    }

    @Override
    public void runResolvingExtensions(IMuleProject muleProject, List<MavenDependency> dependencies,
                                       Callback<List<ExternalContributionMuleModule>> callback, IProgressMonitor monitor) {
      final Semaphore semaphore = new Semaphore(0);
      decorated.runResolvingExtensions(muleProject, dependencies,
                                       runAndRelease(ExtensionsCallback.copyFrom(callback), callback, semaphore), monitor);
      acquire(semaphore);
    }

    @Override
    public void runResolvingDependencies(IMuleProject muleProject, List<MavenDependency> dependencies,
                                         Callback<Map<MavenDependency, File>> callback, IProgressMonitor monitor) {
      final Semaphore semaphore = new Semaphore(0);
      decorated.runResolvingDependencies(muleProject, dependencies,
                                         runAndRelease(DependenciesCallback.copyFrom(callback), callback, semaphore), monitor);
      acquire(semaphore);
    }

    @Override
    public void runResolvingDependencies(IMuleProject muleProject, List<MavenDependency> dependencies,
                                         Callback<Map<MavenDependency, File>> callback,
                                         DependencyResolutionConfiguration configuration, IProgressMonitor monitor) {
      final Semaphore semaphore = new Semaphore(0);
      decorated.runResolvingDependencies(muleProject, dependencies,
                                         runAndRelease(DependenciesCallback.copyFrom(callback), callback, semaphore),
                                         configuration, monitor);
      acquire(semaphore);
    }

    /**
     * Starts from a builder that already forwards onSuccess and onError to the caller's callback
     * and replaces only doFinally. The caller's own doFinally therefore still runs once, just
     * before the release.
     */
    private <T> Callback<T> runAndRelease(Builder<T> callbackBuilder, Callback<T> callback, Semaphore semaphore) {
      return callbackBuilder.doFinally(() -> {
        try {
          callback.doFinally();
        } finally {
          // Released in finally so that an exception from the caller's doFinally still unblocks
          // the waiting thread.
          semaphore.release();
        }
      }).build();
    }

    private void acquire(Semaphore semaphore) {
      try {
        semaphore.acquire();
      } catch (InterruptedException e) {
        // On interruption the warning is logged and the method returns without waiting, so
        // resolution may still be running when the synchronous call returns.
        MuleCorePlugin.logWarning("Unexpected interrupted exception", e);
      }
    }
  }
}
