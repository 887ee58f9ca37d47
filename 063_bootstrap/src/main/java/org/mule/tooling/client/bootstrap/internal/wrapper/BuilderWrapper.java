/*
 * Implements `ToolingRuntimeClient.Builder` on the caller side by forwarding each step to a
 * builder object living behind the tooling class loader. Plain settings are serialized to strings
 * and sent through `dispatchRemoteMethod`. Optional capabilities are first probed with
 * `isFeatureEnabled` and returned as `Feature` values, which are disabled when the remote builder
 * lacks them. Cache factories are wrapped in proxy classes loaded from the tooling loader so the
 * remote side can call back into caller objects. `build()` turns the remote client into a wrapper
 * with its own dispatcher.
 */
package org.mule.tooling.client.bootstrap.internal.wrapper;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Method;
import java.util.Objects;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.cache.CacheStorageFactory;
import org.mule.tooling.client.api.cache.CacheStorageSerializer;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.api.datasense.MetadataCacheFactory;
import org.mule.tooling.client.api.datasense.storage.MetadataCacheStorageFactory;
import org.mule.tooling.client.api.datasense.storage.MetadataCacheStorageSerializer;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;
import org.mule.tooling.client.internal.cache.CacheStorageMapWrapperFactory;
import org.mule.tooling.client.internal.metadata.MetadataCacheStorageMapWrapperFactory;
import org.mule.tooling.client.internal.serialization.Serializer;

public class BuilderWrapper implements ToolingRuntimeClient.Builder {

  private final Dispatcher dispatcher;
  /**
   * Loads the proxy and serializer classes, so instances handed to the remote builder are of types
   * that builder's code resolves.
   */
  private ClassLoader toolingClassLoader;
  private Serializer serializer;

  public BuilderWrapper(ClassLoader toolingClassLoader, Dispatcher dispatcher, Serializer serializer) {
    Objects.requireNonNull(dispatcher, "dispatcher cannot be null");
    Objects.requireNonNull(toolingClassLoader, "toolingClassLoader cannot be null");
    Objects.requireNonNull(serializer, "serializer cannot be null");
    this.dispatcher = dispatcher;
    this.toolingClassLoader = toolingClassLoader;
    this.serializer = serializer;
  }

  @Override
  public ToolingRuntimeClient.Builder withRemoteAgentConfiguration(AgentConfiguration agentConfiguration) {
    // The remote return value is ignored. State accumulates on the remote builder, so each setting
    // must be applied before `build()`.
    this.dispatcher.dispatchRemoteMethod("withRemoteAgentConfiguration", ImmutableList.of(AgentConfiguration.class),
                                         ImmutableList.of(serializer.serialize(agentConfiguration)));
    return this;
  }

  @Override
  public ToolingRuntimeClient.Builder withMavenConfiguration(MavenConfiguration mavenConfiguration) {
    this.dispatcher.dispatchRemoteMethod("withMavenConfiguration", ImmutableList.of(MavenConfiguration.class),
                                         ImmutableList.of(serializer.serialize(mavenConfiguration)));
    return this;
  }

  @Override
  public Feature<Action<String>> withTargetRuntimeVersion() {
    String withTargetRuntimeVersionMethodName = "withTargetRuntimeVersion";
    // An empty class-name array asks about the zero-argument variant of the method.
    if (dispatcher.isFeatureEnabled(withTargetRuntimeVersionMethodName, new String[] {})) {
      // The remote call returns a feature object. Each time the returned action is performed, its
      // `get()` supplies the remote action, which gets its own dispatcher and is wrapped in
      // `ActionWrapper` to receive the value.
      Object withTargetRuntimeVersionTarget = dispatcher.dispatchRemoteMethod(withTargetRuntimeVersionMethodName);
      return Feature
          .enabled(value -> new ActionWrapper<String>(dispatcher.newReflectionInvoker(dispatcher
              .invokeGetOnFeature(withTargetRuntimeVersionTarget)), String.class, serializer).perform((String) value));
    }
    return Feature.disabled();
  }

  @Override
  public ToolingRuntimeClient.Builder withMetadataCacheFactory(MetadataCacheFactory metadataCacheFactory) {
    try {
      Class<?> proxyMetadataCacheFactoryClazz =
          this.toolingClassLoader.loadClass("org.mule.tooling.client.internal.MetadataCacheFactoryProxy");
      String methodName = "withMetadataCacheFactory";
      Object proxyMetadataCacheFactory =
          proxyMetadataCacheFactoryClazz.getConstructor(Object.class).newInstance(metadataCacheFactory);

      // Invoked directly instead of through `invokeMethod`, because the argument is a live object
      // rather than a serialized string.
      Method method = dispatcher.findMethod(methodName);
      dispatcher.invoke(method, -1, new Object[] {proxyMetadataCacheFactory});

      return this;
    } catch (Exception e) {
      throw new ToolingException("Couldn't create proxy for MetadataCacheFactory", e);
    }
  }

  @Override
  public Feature<Action<MetadataCacheStorageFactory>> withMetadataCacheStorageFactory() {
    // Prefers the newer cache-storage API and falls back to the deprecated metadata path only when
    // the remote builder lacks it.
    Feature<Action<MetadataCacheStorageFactory>> newAction =
        configureCacheStorageFactory("withCacheStorageFactoryForMetadata",
                                     "withCacheStorageMapWrapperFactoryForMetadata");
    if (newAction.isEnabled()) {
      return newAction;
    }
    return configureDeprecatedMetadataCacheStorage();
  }

  @Override
  public Feature<Action<CacheStorageFactory>> withCacheStorageFactoryForMetadata() {
    String builderMethod = "withCacheStorageFactoryForMetadata";
    String setterMethod = "withCacheStorageMapWrapperFactoryForMetadata";
    Feature<Action<CacheStorageFactory>> feature = configureCacheStorageFactory("withCacheStorageFactoryForMetadata",
                                                                                "withCacheStorageMapWrapperFactoryForMetadata");
    // Same fallback order as `withMetadataCacheStorageFactory`, so both entry points configure the
    // remote builder identically.
    if (feature.isEnabled()) {
      return feature;
    }
    return configureDeprecatedMetadataCacheStorage();
  }

  @Override
  public Feature<Action<CacheStorageFactory>> withCacheStorageFactoryForValueProviders() {
    String builderMethod = "withCacheStorageFactoryForValueProviders";
    String setterMethod = "withCacheStorageMapWrapperFactoryForValueProviders";
    // There is no deprecated fallback for value providers, so the feature is disabled whenever the
    // remote builder lacks this method.
    return configureCacheStorageFactory("withCacheStorageFactoryForValueProviders",
                                        "withCacheStorageMapWrapperFactoryForValueProviders");
  }

  /**
   * Probes the remote `withMetadataCacheStorageFactory` but applies the factory through
   * `withMetadataCacheStorageMapWrapperFactory`. Serialization goes through the tooling side's
   * `DefaultMetadataCacheStorageSerializer`. The performed value must be a `CacheStorageFactory`,
   * or the cast fails.
   */
  private <T extends CacheStorageFactory> Feature<Action<T>> configureDeprecatedMetadataCacheStorage() {
    String withMetadataCacheStorageFactoryMethodName = "withMetadataCacheStorageFactory";
    if (dispatcher.isFeatureEnabled(withMetadataCacheStorageFactoryMethodName, new String[] {})) {
      return Feature.enabled(value -> {
        CacheStorageFactory metadataCacheStorageFactory = (CacheStorageFactory) value;
        try {
          Class<?> defaultMetadataCacheStorageSerializerClass =
              toolingClassLoader.loadClass("org.mule.tooling.client.internal.metadata.DefaultMetadataCacheStorageSerializer");
          Object cacheSerializer = defaultMetadataCacheStorageSerializerClass.getConstructor().newInstance();
          MetadataCacheStorageSerializer metadataCacheStorageSerializer = new CacheStorageSerializerProxy(cacheSerializer);

          MetadataCacheStorageMapWrapperFactory mapWrapperFactory =
              new DefaultCacheStorageMapWrapperFactory(metadataCacheStorageFactory, metadataCacheStorageSerializer);
          Class<?> proxyMetadataCacheStorageMapWrapperFactoryClazz =
              toolingClassLoader.loadClass("org.mule.tooling.client.internal.metadata.MetadataCacheStorageMapWrapperFactoryProxy");
          String methodName = "withMetadataCacheStorageMapWrapperFactory";
          Object proxyMetadataCacheFactory =
              proxyMetadataCacheStorageMapWrapperFactoryClazz.getConstructor(Object.class).newInstance(mapWrapperFactory);

          Method method = dispatcher.findMethod(methodName);
          dispatcher.invoke(method, -1, new Object[] {proxyMetadataCacheFactory});

        } catch (Exception e) {
          throw new ToolingException("Couldn't create proxy for MetadataCacheFactory", e);
        }
      });
    }
    return Feature.disabled();
  }

  /**
   * `builderMethod` is only probed for support, and `setterMethod` is the one invoked with the
   * proxied factory. For value providers, support is checked on
   * `withCacheStorageFactoryForValueProviders`, then the proxy goes to
   * `withCacheStorageMapWrapperFactoryForValueProviders`. Loading and invocation are deferred
   * until the action is performed.
   */
  private <T extends CacheStorageFactory> Feature<Action<T>> configureCacheStorageFactory(String builderMethod,
                                                                                          String setterMethod) {
    if (dispatcher.isFeatureEnabled(builderMethod, new String[] {})) {
      return Feature.enabled(value -> {
        CacheStorageFactory metadataCacheStorageFactory = (CacheStorageFactory) value;
        try {
          // Entries are serialized by the tooling side's default serializer, reached through
          // reflection.
          CacheStorageSerializer cacheStorageSerializer = CacheStorageSerializerProxy.withDefaultTarget(toolingClassLoader);

          CacheStorageMapWrapperFactory mapWrapperFactory =
              new DefaultCacheStorageMapWrapperFactory(metadataCacheStorageFactory, cacheStorageSerializer);
          Class<?> proxyCacheStorageMapWrapperFactoryClazz =
              toolingClassLoader.loadClass("org.mule.tooling.client.internal.cache.CacheStorageMapWrapperFactoryProxy");

          Object proxyCacheFactory =
              proxyCacheStorageMapWrapperFactoryClazz.getConstructor(Object.class).newInstance(mapWrapperFactory);

          Method method = dispatcher.findMethod(setterMethod);
          dispatcher.invoke(method, -1, new Object[] {proxyCacheFactory});

        } catch (Exception e) {
          // Any loading, construction or invocation failure surfaces as a `ToolingException`.
          throw new ToolingException("Couldn't create proxy for MetadataCacheFactory", e);
        }
      });
    }
    return Feature.disabled();
  }

  @Override
  public ToolingRuntimeClient build() {
    // Creates the client on the remote side. The returned object gets a fresh dispatcher sharing
    // this loader and executor, while this builder keeps pointing at the remote builder.
    Object clientTarget = dispatcher.dispatchRemoteMethod("build");

    return new ToolingRuntimeClientWrappper(dispatcher.newReflectionInvoker(clientTarget), serializer, toolingClassLoader);
  }
}
