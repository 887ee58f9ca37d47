/*
 * Presents the runtime client living in the tooling class loader as a local ToolingRuntimeClient.
 * Each service accessor asks the remote client for the service object and wraps it behind a new
 * dispatcher. Artifact creation and lookup send their arguments serialized and wrap the artifact
 * that comes back in a ToolingArtifactWrapper that shares this client's serializer. The class
 * loader is kept only to identify the client in toString.
 */
package org.mule.tooling.client.bootstrap.internal.wrapper;

import com.google.common.collect.ImmutableList;

import java.net.URL;
import java.util.Map;
import java.util.Objects;

import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.artifact.declaration.ArtifactSerializationService;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.ExtensionModelService;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * The client built in the tooling class loader, seen through the API: each service is asked for on the target and
 * wrapped, and values cross serialized.
 */
public class ToolingRuntimeClientWrappper implements ToolingRuntimeClient {

  private final Dispatcher dispatcher;
  private final Serializer serializer;
  private final ClassLoader toolingClassLoader;

  public ToolingRuntimeClientWrappper(Dispatcher dispatcher, Serializer serializer, ClassLoader toolingClassLoader) {
    Objects.requireNonNull(dispatcher, "dispatcher cannot be null");
    Objects.requireNonNull(serializer, "serializer cannot be null");
    Objects.requireNonNull(toolingClassLoader, "toolingClassLoader cannot be null");
    this.dispatcher = dispatcher;
    this.serializer = serializer;
    this.toolingClassLoader = toolingClassLoader;
  }

  @Override
  public ExtensionModelService extensionModelService() {
    // The remote service is fetched once per extensionModelService call, and the lambda returned
    // keeps using it.
    Dispatcher serviceDispatcher = dispatcher.newReflectionInvoker(dispatcher.dispatchRemoteMethod("extensionModelService"));
    // The service is written as a lambda, so its one abstract method receives the plugin
    // descriptor. The descriptor crosses serialized and the loaded model comes back the same way.
    return pluginDescriptor -> serializer
        .deserialize((String) serviceDispatcher.dispatchRemoteMethod("loadExtensionModel", ImmutableList.of(ArtifactDescriptor.class),
                                                                     ImmutableList.of(serializer.serialize(pluginDescriptor))));
  }

  @Override
  public ArtifactSerializationService artifactSerializationService() {
    return new ArtifactSerializationServiceWrapper(dispatcher
        .newReflectionInvoker(dispatcher.dispatchRemoteMethod("artifactSerializationService")), serializer);
  }

  @Override
  public ToolingArtifact newToolingArtifact(URL artifactUrlContent, Map<String, String> properties) {
    // The parameter type list (URL, Map) selects the two-argument overload on the remote client;
    // the artifact returned stays remote and is wrapped.
    return new ToolingArtifactWrapper(dispatcher.newReflectionInvoker(dispatcher
        .dispatchRemoteMethod("newToolingArtifact", ImmutableList.of(URL.class, Map.class),
                              ImmutableList.of(serializer.serialize(artifactUrlContent), serializer.serialize(properties)))),
                                      serializer);
  }

  @Override
  public ToolingArtifact newToolingArtifact(URL artifactUrlContent, Map<String, String> properties, String parentId) {
    // The extra String type selects the overload taking the parent artifact's id, which is
    // serialized like the other arguments.
    return new ToolingArtifactWrapper(dispatcher.newReflectionInvoker(dispatcher
        .dispatchRemoteMethod("newToolingArtifact", ImmutableList.of(URL.class, Map.class, String.class),
                              ImmutableList.of(serializer.serialize(artifactUrlContent), serializer.serialize(properties),
                                               serializer.serialize(parentId)))),
                                      serializer);
  }

  @Override
  public ToolingArtifact fetchToolingArtifact(String id) {
    // Looks up an already created artifact by its id; whatever the remote call returns is wrapped
    // without any check here.
    return new ToolingArtifactWrapper(dispatcher.newReflectionInvoker(dispatcher
        .dispatchRemoteMethod("fetchToolingArtifact", ImmutableList.of(String.class), ImmutableList.of(serializer.serialize(id)))),
                                      serializer);
  }

  @Override
  public String toString() {
    // Shows the tooling class loader so clients built in different loaders can be told apart.
    return "ToolingRuntimeClient[" + toolingClassLoader + "]";
  }
}
