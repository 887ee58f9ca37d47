/*
 * Builds a Log4j context factory for the tooling client in which every artifact class loader
 * shares the default logger context instead of each getting its own. Shutdown is not bound to the
 * JVM: the registry handed to Log4j returns cancellables that do nothing. Logger contexts are
 * instead stopped explicitly through dispose, which walks the selector kept by this class.
 */
package org.mule.tooling.client.internal.log4j;

import java.net.URI;
import java.util.Objects;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.impl.Log4jContextFactory;
import org.apache.logging.log4j.core.selector.ClassLoaderContextSelector;
import org.apache.logging.log4j.core.selector.ContextSelector;
import org.apache.logging.log4j.core.util.Cancellable;
import org.apache.logging.log4j.core.util.ShutdownCallbackRegistry;
import org.mule.runtime.api.lifecycle.Disposable;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;

public class ToolingLog4jContextFactory extends Log4jContextFactory implements Disposable, ShutdownCallbackRegistry {

  /**
   * Kept so dispose can reach every context the selector has created.
   */
  private final ContextSelector selector;

  public ToolingLog4jContextFactory() {
    this(createToolingContextSelector(), createShutdownCallbackRegistry());
  }

  private ToolingLog4jContextFactory(ContextSelector selector, ShutdownCallbackRegistry shutdownCallbackRegistry) {
    super(selector, shutdownCallbackRegistry);
    this.selector = Objects.requireNonNull(selector, "No ContextSelector provided");
  }

  /**
   * Requests coming from an ArtifactClassLoader are all collapsed onto the selector's default
   * context; any other loader keeps the normal per-class-loader lookup of
   * ClassLoaderContextSelector.
   */
  private static ContextSelector createToolingContextSelector() {
    return new ClassLoaderContextSelector() {

      @Override
      public LoggerContext getContext(String fqcn, ClassLoader loader, boolean currentContext) {
        if (loader instanceof ArtifactClassLoader) {
          return getDefault();
        }
        return super.getContext(fqcn, loader, currentContext);
      }

      @Override
      public LoggerContext getContext(String fqcn, ClassLoader loader, boolean currentContext, URI configLocation) {

        // Same rule for the overload that takes a configuration location; for artifact loaders the
        // location is ignored because the default context is returned.
        if (loader instanceof ArtifactClassLoader) {
          return getDefault();
        }

        return super.getContext(fqcn, loader, currentContext, configLocation);
      }

    };
  }

  /**
   * The callback is ignored and the returned Cancellable does nothing on cancel or run, so
   * contexts created by this factory are never stopped by a shutdown hook.
   */
  private static ShutdownCallbackRegistry createShutdownCallbackRegistry() {
    return callback -> new Cancellable() {

      @Override
      public void cancel() {}

      @Override
      public void run() {}
    };
  }

  @Override
  public void dispose() {
    // Skips null entries and contexts already stopping or stopped, so calling dispose more than
    // once stops nothing twice.
    selector.getLoggerContexts().forEach(loggerContext -> {
      if (loggerContext != null && !loggerContext.isStopping() && !loggerContext.isStopped()) {
        loggerContext.stop();
      }
    });
  }

  @Override
  public Cancellable addShutdownCallback(Runnable callback) {
    return null;
  }
}
