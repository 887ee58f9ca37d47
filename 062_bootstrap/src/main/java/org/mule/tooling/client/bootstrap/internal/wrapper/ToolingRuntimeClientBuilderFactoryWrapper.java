/*
 * Finds the ToolingRuntimeClientBuilderFactory implementation visible to a separate tooling class
 * loader and exposes it through the same interface on the caller's side. A Dispatcher built around
 * the discovered instance is given the tooling class loader and the supplied executor, and calls
 * reach the remote object by method name. create() asks the remote factory for a builder, wraps it
 * in a BuilderWrapper using an invoker from the same dispatcher, and presets the Maven
 * configuration. dispose() is forwarded the same way.
 */
package org.mule.tooling.client.bootstrap.internal.wrapper;

import java.util.Objects;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.ToolingRuntimeClientBuilderFactory;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;

/**
 * Serves as a bridge so the Tooling {@link ClassLoader} provides a delegate to the {@link ToolingRuntimeClientBuilderFactory}
 * that was discovered. This will allow its clients to have a proper {@link ClassLoader} adapted.
 */
public class ToolingRuntimeClientBuilderFactoryWrapper implements ToolingRuntimeClientBuilderFactory, Disposable {

  private ClassLoader toolingClassLoader;
  private Dispatcher dispatcher;
  private MavenConfiguration mavenConfiguration;

  public ToolingRuntimeClientBuilderFactoryWrapper(ClassLoader toolingClassLoader, ExecutorService executorService,
                                                   MavenConfiguration mavenConfiguration) {
    Objects.requireNonNull(toolingClassLoader, "toolingClassLoader cannot be null");
    Objects.requireNonNull(executorService, "executorService cannot be null");
    Objects.requireNonNull(mavenConfiguration, "mavenConfiguration cannot be null");

    this.toolingClassLoader = toolingClassLoader;
    // toolingClassLoader must be assigned first because discovery reads it, and any discovery
    // failure surfaces here as an IllegalStateException from the constructor.
    this.dispatcher = new Dispatcher(discoverToolingRuntimeClientFactory(), this.toolingClassLoader, executorService);
    this.mavenConfiguration = mavenConfiguration;
  }

  private Object discoverToolingRuntimeClientFactory() {
    final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      // The context class loader is switched so the provider is instantiated against the tooling
      // loader. The finally block restores the caller's loader even when discovery throws.
      Thread.currentThread().setContextClassLoader(this.toolingClassLoader);
      // The interface is loaded by name through the tooling loader because a class loaded by
      // another loader is a distinct type, so its providers would not match the local Class.
      final ServiceLoader<? extends Object> serviceLoader =
          ServiceLoader.load(this.toolingClassLoader.loadClass(ToolingRuntimeClientBuilderFactory.class.getName()),
                             this.toolingClassLoader);
      if (!serviceLoader.iterator().hasNext()) {
        throw new IllegalStateException("No service found for: '" + ToolingRuntimeClientBuilderFactory.class.getName() + "'");
      }
      // Only the first provider found is used; any others are ignored.
      return serviceLoader.iterator().next();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(String.format("ClassLoader for Tooling was not correctly created as there is no "
          + "implementation of %s", ToolingRuntimeClientBuilderFactory.class.getName()), e);
    } finally {
      Thread.currentThread().setContextClassLoader(contextClassLoader);
    }
  }


  @Override
  public void dispose() {
    this.dispatcher.dispatchRemoteMethod("dispose");
  }

  @Override
  public ToolingRuntimeClient.Builder create() {
    final Object builderTarget = this.dispatcher.dispatchRemoteMethod("create");
    final ToolingRuntimeClient.Builder builder =
        new BuilderWrapper(this.toolingClassLoader, this.dispatcher.newReflectionInvoker(builderTarget));
    // Every builder returned starts with the Maven configuration given to the constructor.
    builder.withMavenConfiguration(this.mavenConfiguration);
    return builder;
  }
}
