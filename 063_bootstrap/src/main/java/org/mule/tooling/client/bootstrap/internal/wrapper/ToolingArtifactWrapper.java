/*
 * Presents an artifact living in the tooling class loader as a local ToolingArtifact by forwarding
 * each call by method name through the Dispatcher it was built with. Plain values come back as
 * strings that the shared Serializer turns into this side's objects, and requests go out the same
 * way. Objects that stay remote, such as the parent artifact or a service, are given a fresh
 * Dispatcher from newReflectionInvoker and then their own wrapper. Every service accessor asks the
 * remote artifact again, so each call yields a new wrapper bound to whatever the artifact returned
 * at that moment.
 */
package org.mule.tooling.client.bootstrap.internal.wrapper;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.artifact.ast.ArtifactAst;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingService;
import org.mule.tooling.client.api.datasense.DataSenseComponentInfo;
import org.mule.tooling.client.api.datasense.DataSenseInfo;
import org.mule.tooling.client.api.datasense.DataSenseRequest;
import org.mule.tooling.client.api.datasense.DataSenseService;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.client.api.metadata.MetadataService;
import org.mule.tooling.client.api.dataweave.DataWeaveService;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * A tooling artifact made in the tooling class loader, seen through the API: its id and configuration cross serialized,
 * its parent is wrapped the same way, and disposing it disposes the artifact there.
 */
public class ToolingArtifactWrapper implements ToolingArtifact {

  /**
   * Bound to the remote artifact; every method of this wrapper forwards through it.
   */
  private final Dispatcher dispatcher;
  /**
   * Handed on to every wrapper created here, including the parent's and the services'.
   */
  private final Serializer serializer;

  public ToolingArtifactWrapper(Dispatcher dispatcher, Serializer serializer) {
    Objects.requireNonNull(dispatcher, "dispatcher cannot be null");
    Objects.requireNonNull(serializer, "serializer cannot be null");
    this.dispatcher = dispatcher;
    this.serializer = serializer;
  }

  @Override
  public String getId() {
    // The remote method asked for is named "id"; its answer is a serialized string that is read
    // back here.
    return serializer.deserialize((String) dispatcher.dispatchRemoteMethod("id"));
  }

  @Override
  public Optional<ToolingArtifact> getParent() {
    // The remote Optional only tells whether a parent exists. An empty one stays empty, and a
    // present one has its value wrapped again rather than deserialized, so the parent's calls also
    // go through a dispatcher.
    return ((Optional<?>) dispatcher.dispatchRemoteMethod("getParent"))
        .map(parent -> new ToolingArtifactWrapper(dispatcher.newReflectionInvoker(parent), serializer));
  }

  @Override
  public ConnectivityTestingService connectivityTestingService() {
    // The service object is not serialized: it stays remote, and a new dispatcher targets it.
    return new ConnectivityTestingServiceWrapper(dispatcher.newReflectionInvoker(dispatcher.dispatchRemoteMethod("connectivityTestingService")),
                                                 serializer);
  }

  @Override
  public DataWeaveService dataWeaveService() {
    return new DataWeaveServiceWrapper(dispatcher.newReflectionInvoker(dispatcher.dispatchRemoteMethod("dataWeaveService")),
                                       serializer);
  }

  @Override
  public ArtifactAst getArtifactAst() {
    // The whole AST crosses as one serialized string and is rebuilt on this side.
    return serializer.deserialize((String) dispatcher.dispatchRemoteMethod("getArtifactAst"));
  }

  /** The artifact's DataSense there: each request crosses serialized, its result comes back so. */
  @Override
  public DataSenseService dataSenseService() {
    // Obtained once per dataSenseService call; both methods of the returned service go to this
    // same remote service.
    Dispatcher serviceDispatcher = dispatcher.newReflectionInvoker(dispatcher.dispatchRemoteMethod("dataSenseService"));
    return new DataSenseService() {

      @Override
      public Optional<DataSenseInfo> resolveDataSense(DataSenseRequest request) {
        // The class list names the declared parameter type so the remote side can pick the method,
        // and the request itself goes as its serialized string.
        return serializer.deserialize((String) serviceDispatcher.dispatchRemoteMethod("resolveDataSense",
            List.of(DataSenseRequest.class), List.of(serializer.serialize(request))));
      }

      @Override
      public Optional<DataSenseComponentInfo> resolveComponentDataSense(DataSenseRequest request) {
        return serializer.deserialize((String) serviceDispatcher.dispatchRemoteMethod("resolveComponentDataSense",
            List.of(DataSenseRequest.class), List.of(serializer.serialize(request))));
      }
    };
  }

  /**
   * The artifact's metadata there: a keys request crosses serialized, its result comes back so; a cache action is
   * performed there on the same location, made by that side's classes.
   */
  @Override
  public MetadataService metadataService() {
    // As for DataSense, one remote metadata service backs both the keys query and the two cache
    // actions of the returned service.
    Dispatcher serviceDispatcher = dispatcher.newReflectionInvoker(dispatcher.dispatchRemoteMethod("metadataService"));
    return new MetadataService() {

      @Override
      public MetadataResult<MetadataKeysContainer> getMetadataKeys(MetadataKeysRequest request) {
        return serializer.deserialize((String) serviceDispatcher.dispatchRemoteMethod("getMetadataKeys",
            List.of(MetadataKeysRequest.class), List.of(serializer.serialize(request))));
      }

      @Override
      public Feature<Action<Location>> disposeMetadataCache() {
        return locationAction(serviceDispatcher, "disposeMetadataCache");
      }

      @Override
      public Feature<Action<Location>> invalidateMetadataCacheKeys() {
        return locationAction(serviceDispatcher, "invalidateMetadataCacheKeys");
      }
    };
  }

  private Feature<Action<Location>> locationAction(Dispatcher serviceDispatcher, String method) {
    // The feature object comes from the other class loader, so it is neither cast nor serialized;
    // its methods are reached reflectively.
    Object feature = serviceDispatcher.dispatchRemoteMethod(method);
    try {
      // A disabled feature is answered with a local disabled feature, and its action is never
      // fetched.
      if (!(Boolean) feature.getClass().getMethod("isEnabled").invoke(feature)) {
        return Feature.disabled();
      }
      Object action = serviceDispatcher.invokeGetOnFeature(feature);
      // The action's own loader is captured once here and reused on every perform, so the Location
      // built below comes from the same loader as the action.
      ClassLoader loader = action.getClass().getClassLoader();
      return Feature.enabled(location -> {
        // as the dispatcher's calls, with that side's context class loader
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
          // This side's Location cannot be handed across, so it is rebuilt from its toString() by
          // that side's static builderFromStringRepresentation, which is why the target passed to
          // invoke is null.
          Object builder = loader.loadClass(Location.class.getName()).getMethod("builderFromStringRepresentation", String.class)
              .invoke(null, location.toString());
          Object there = builder.getClass().getMethod("build").invoke(builder);
          // perform is looked up with an Object parameter because Action is generic in its
          // parameter type, and it is used here with unrelated types, so the erased signature
          // takes Object.
          loader.loadClass(Action.class.getName()).getMethod("perform", Object.class).invoke(action, there);
        } catch (ReflectiveOperationException e) {
          // Any reflective failure, including an exception thrown by perform itself and wrapped in
          // InvocationTargetException, surfaces as an unchecked exception naming the method and
          // the location.
          throw new IllegalStateException("Cannot perform " + method + " at " + location, e);
        } finally {
          // Restored in finally so the calling thread keeps its own loader even when the action
          // fails.
          Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
      });
    } catch (ReflectiveOperationException e) {
      // Failures while reading isEnabled or fetching the action surface here as an unchecked
      // exception naming the feature's method.
      throw new IllegalStateException("Cannot read the feature " + method, e);
    }
  }

  @Override
  public void dispose() {
    dispatcher.dispatchRemoteMethod("dispose");
  }
}
