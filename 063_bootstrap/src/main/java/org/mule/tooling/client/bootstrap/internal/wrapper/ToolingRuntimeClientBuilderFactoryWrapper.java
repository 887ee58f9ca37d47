/*
 * Bridges callers to a tooling runtime client factory that lives in a separate class loader and is
 * reached only through reflection. The constructor builds things in a fixed order: it finds and
 * creates the factory under the tooling class loader, tells it to use Kryo serialization, wraps it
 * in a Dispatcher, and then calls its optional initialise method. Afterwards, create and dispose
 * are forwarded by name through that Dispatcher. Each builder that create returns is wrapped in a
 * BuilderWrapper that shares the serializer and is preset with the Maven configuration. A nested
 * fluent builder collects the five constructor arguments.
 */
package org.mule.tooling.client.bootstrap.internal.wrapper;

import static java.lang.String.format;
import static java.util.Objects.requireNonNull;
import static java.util.Optional.empty;
import static java.util.Optional.of;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.ToolingRuntimeClientBuilderFactory;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;
import org.mule.tooling.client.internal.serialization.KryoClientSerializer;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolingRuntimeClientBuilderFactoryWrapper implements ToolingRuntimeClientBuilderFactory, Disposable {

  /**
   * Fully qualified name of the default factory class, looked up in the tooling class loader
   * before any ServiceLoader fallback is tried.
   */
  public static final String ORG_MULE_TOOLING_CLIENT_INTERNAL_DEFAULT_TOOLING_RUNTIME_CLIENT_FACTORY = "org.mule.tooling.client.internal.DefaultToolingRuntimeClientFactory";
  private static Logger LOGGER = LoggerFactory.getLogger(ToolingRuntimeClientBuilderFactoryWrapper.class);

  private String toolingVersion;

  private File workingDirectory;

  private ClassLoader toolingClassLoader;

  private Dispatcher dispatcher;

  private Serializer serializer;

  private MavenConfiguration mavenConfiguration;

  /**
   * All five arguments are required, and a null one throws NullPointerException with its message.
   * The factory must exist before the serializer and dispatcher, since both are built from it.
   */
  public ToolingRuntimeClientBuilderFactoryWrapper(String toolingVersion,
                                                   ClassLoader toolingClassLoader,
                                                   ExecutorService executorService,
                                                   MavenConfiguration mavenConfiguration,
                                                   File workingDirectory) {
    requireNonNull(toolingVersion, "toolingVersion cannot be null");
    requireNonNull(toolingClassLoader, "toolingClassLoader cannot be null");
    requireNonNull(executorService, "executorService cannot be null");
    requireNonNull(mavenConfiguration, "mavenConfiguration cannot be null");
    requireNonNull(workingDirectory, "workingDirectory cannot be null");
    this.toolingVersion = toolingVersion;
    this.workingDirectory = workingDirectory;
    this.toolingClassLoader = toolingClassLoader;
    // Discovery runs with the tooling loader as the thread context loader, so factory code and the
    // ServiceLoader fallback resolve classes there; the caller's loader is restored afterwards.
    Object toolingRuntimeClientFactory = withContextClassLoader(toolingClassLoader, () -> discoverToolingRuntimeClientFactory());
    // Throws ToolingException when the factory has no setSerialization(String) method, so a
    // bootstrapped instance without Kryo support is rejected at this point.
    this.serializer = discoverSerialization(toolingRuntimeClientFactory);
    this.dispatcher = new Dispatcher(toolingRuntimeClientFactory, toolingClassLoader, executorService);
    this.mavenConfiguration = mavenConfiguration;
    // Initialise runs last, after serialization has already been selected on the factory.
    withContextClassLoader(toolingClassLoader, () -> {
      initialise(toolingClassLoader, toolingRuntimeClientFactory);
    });
  }

  /**
   * Adapts a Runnable to the Callable overload by returning null.
   */
  private void withContextClassLoader(ClassLoader toolingClassLoader, Runnable runnable) {
    withContextClassLoader(toolingClassLoader, () -> {
      runnable.run();
      return null;
    });
  }

  /**
   * The finally block restores the caller's context loader even when the call fails. A
   * ToolingException passes through unchanged, and any other exception is wrapped, so an
   * IllegalStateException from discovery surfaces as a ToolingException with that cause.
   */
  private <T> T withContextClassLoader(ClassLoader toolingClassLoader, Callable<T> callable) {
    final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(toolingClassLoader);
      return callable.call();
    } catch (ToolingException e) {
      throw e;
    } catch (Exception e) {
      throw new ToolingException(e);
    } finally {
      Thread.currentThread().setContextClassLoader(contextClassLoader);
    }

  }

  /**
   * Calls a public no-argument initialise on the factory if one exists. It also sets the context
   * loader itself, repeating what the constructor's wrapper already does.
   */
  private void initialise(ClassLoader toolingClassLoader, Object toolingRuntimeClientFactory) {
    final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(toolingClassLoader);
      toolingRuntimeClientFactory.getClass().getMethod("initialise").invoke(toolingRuntimeClientFactory);
    } catch (NoSuchMethodException e) {
      // The factory may not define an initialise method
      return;
    } catch (IllegalAccessException e) {
      // Reflection access failures are reported as a ToolingException with the same message as
      // target failures.
      throw new ToolingException("Error while initializing Tooling Runtime Client factory", e);
    } catch (InvocationTargetException e) {
      // The factory's own exception is nested inside the InvocationTargetException cause.
      throw new ToolingException("Error while initializing Tooling Runtime Client factory", e);
    } finally {
      Thread.currentThread().setContextClassLoader(contextClassLoader);
    }
  }

  /**
   * Tells the remote factory, by name, to use Kryo, then builds the local serializer from both
   * this class's loader and the factory's loader.
   */
  private Serializer discoverSerialization(Object toolingRuntimeClientFactory) {
    try {
      toolingRuntimeClientFactory.getClass().getMethod("setSerialization", String.class).invoke(toolingRuntimeClientFactory,
                                                                                                KryoClientSerializer.NAME);
      LOGGER.info("Using Kryo serialization");
      return new KryoClientSerializer(this.getClass().getClassLoader(), toolingRuntimeClientFactory.getClass().getClassLoader());
    } catch (NoSuchMethodException e) {
      throw new ToolingException("Error kryo is not supported by the bootstrapped instance", e);
    } catch (IllegalAccessException e) {
      throw new ToolingException("Error while discovering serialization", e);
    } catch (InvocationTargetException e) {
      throw new ToolingException("Error while discovering serialization", e);
    }

  }

  /**
   * Tries three strategies in order: a public (String, File) constructor, then a public (String)
   * constructor, then the first ToolingRuntimeClientBuilderFactory service registered in the
   * tooling loader. Only the first strategy receives the working directory.
   */
  private Object discoverToolingRuntimeClientFactory() {
    Class<?> defaultToolingRuntimeClientFactory;
    try {
      // A missing class means the tooling loader was built without the runtime; the resulting
      // IllegalStateException reaches callers as a ToolingException.
      defaultToolingRuntimeClientFactory = toolingClassLoader.loadClass(ORG_MULE_TOOLING_CLIENT_INTERNAL_DEFAULT_TOOLING_RUNTIME_CLIENT_FACTORY);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(format("ClassLoader for Tooling was not correctly created as there is no implementation of %s",
                                             ToolingRuntimeClientBuilderFactory.class.getName()),
                                      e);
    }
    try {
      Optional<Constructor> constructor = getConstructor(defaultToolingRuntimeClientFactory, String.class, File.class);
      if (constructor.isPresent()) {
        return constructor.get().newInstance(toolingVersion, workingDirectory);
      }
      // Fallback for factories that take only the version string.
      constructor = getConstructor(defaultToolingRuntimeClientFactory, String.class);
      if (constructor.isPresent()) {
        return toolingClassLoader
            .loadClass(ORG_MULE_TOOLING_CLIENT_INTERNAL_DEFAULT_TOOLING_RUNTIME_CLIENT_FACTORY)
            .getConstructor(String.class)
            .newInstance(toolingVersion);
      }
      // The service interface is loaded by name from the tooling loader, so providers are matched
      // against that loader's copy of the interface, not this one's.
      ServiceLoader<?> serviceLoader =
          ServiceLoader.load(toolingClassLoader.loadClass(ToolingRuntimeClientBuilderFactory.class.getName()), toolingClassLoader);
      // If several providers are registered, the first one found is used and the rest are ignored.
      if (!serviceLoader.iterator().hasNext()) {
        throw new IllegalStateException("No service found for: '" + ToolingRuntimeClientBuilderFactory.class.getName() + "'");
      } else {
        return serviceLoader.iterator().next();
      }
    } catch (Exception e) {
      // Any failure while creating the factory, including the no-service case above, is rewrapped
      // with this generic message.
      throw new IllegalStateException(format("Error while creating the implementation of %s",
                                             ToolingRuntimeClientBuilderFactory.class.getName()),
                                      e);
    }
  }

  /**
   * Returns empty only when no public constructor has exactly these parameter types, because
   * getConstructor does not see non-public constructors.
   */
  private static Optional<Constructor> getConstructor(Class clazz, Class... parameterTypes) {
    try {
      return of(clazz.getConstructor(parameterTypes));
    } catch (NoSuchMethodException e) {
      return empty();
    }
  }

  /**
   * Disposal is forwarded by name to the remote factory.
   */
  @Override
  public void dispose() {
    dispatcher.dispatchRemoteMethod("dispose");
  }

  @Override
  public ToolingRuntimeClient.Builder create() {
    // The remote builder object is wrapped with an invoker from the same dispatcher and the shared
    // serializer.
    Object builderTarget = dispatcher.dispatchRemoteMethod("create");
    ToolingRuntimeClient.Builder builder =
        new BuilderWrapper(toolingClassLoader, dispatcher.newReflectionInvoker(builderTarget), serializer);
    // Every builder returned here already carries the Maven configuration given at construction.
    builder.withMavenConfiguration(mavenConfiguration);
    return builder;
  }

  /**
   * Each call returns a new builder with no fields set.
   */
  public static ToolingRuntimeClientBuilderFactoryWrapperBuilder builder() {
    return new DefaultToolingRuntimeClientBuilderFactoryWrapper();
  }

  /**
   * Setters reject null immediately and can be repeated, with the last value kept. A field that is
   * never set stays null, so build then fails in the wrapper constructor's null checks. Each build
   * call creates a separate wrapper that discovers its own factory.
   */
  private static class DefaultToolingRuntimeClientBuilderFactoryWrapper implements ToolingRuntimeClientBuilderFactoryWrapperBuilder {

    private String toolingVersion;
    private ClassLoader toolingClassLoader;
    private ExecutorService executorService;
    private MavenConfiguration mavenConfiguration;
    private File workingDirectory;

    @Override
    public ToolingRuntimeClientBuilderFactoryWrapperBuilder withToolingVersion(String toolingVersion) {
      requireNonNull(toolingVersion, "toolingVersion cannot be null");
      this.toolingVersion = toolingVersion;
      return this;
    }

    @Override
    public ToolingRuntimeClientBuilderFactoryWrapperBuilder withToolingClassLoader(ClassLoader toolingClassLoader) {
      requireNonNull(toolingClassLoader, "toolingClassLoader cannot be null");
      this.toolingClassLoader = toolingClassLoader;
      return this;
    }

    @Override
    public ToolingRuntimeClientBuilderFactoryWrapperBuilder withExecutorService(ExecutorService executorService) {
      requireNonNull(executorService, "executorService cannot be null");
      this.executorService = executorService;
      return this;
    }

    @Override
    public ToolingRuntimeClientBuilderFactoryWrapperBuilder withMavenConfiguration(MavenConfiguration mavenConfiguration) {
      requireNonNull(mavenConfiguration, "mavenConfiguration cannot be null");
      this.mavenConfiguration = mavenConfiguration;
      return this;
    }

    @Override
    public ToolingRuntimeClientBuilderFactoryWrapperBuilder withWorkingDirectory(File workingDirectory) {
      requireNonNull(workingDirectory, "workingDirectory cannot be null");
      this.workingDirectory = workingDirectory;
      return this;
    }

    @Override
    public ToolingRuntimeClientBuilderFactoryWrapper build() {
      return new ToolingRuntimeClientBuilderFactoryWrapper(toolingVersion, toolingClassLoader, executorService,
                                                           mavenConfiguration, workingDirectory);
    }
  }
}
