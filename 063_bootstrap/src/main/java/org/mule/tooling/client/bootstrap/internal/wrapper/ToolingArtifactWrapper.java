package org.mule.tooling.client.bootstrap.internal.wrapper;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.artifact.ast.ArtifactAst;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingService;
import org.mule.tooling.client.api.datasense.DataSenseComponentInfo;
import org.mule.tooling.client.api.datasense.DataSenseInfo;
import org.mule.tooling.client.api.datasense.DataSenseRequest;
import org.mule.tooling.client.api.datasense.DataSenseService;
import org.mule.tooling.client.api.dataweave.DataWeaveService;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * A tooling artifact made in the tooling class loader, seen through the API: its id and configuration cross serialized,
 * its parent is wrapped the same way, and disposing it disposes the artifact there.
 */
public class ToolingArtifactWrapper implements ToolingArtifact {

  private final Dispatcher dispatcher;
  private final Serializer serializer;

  public ToolingArtifactWrapper(Dispatcher dispatcher, Serializer serializer) {
    Objects.requireNonNull(dispatcher, "dispatcher cannot be null");
    Objects.requireNonNull(serializer, "serializer cannot be null");
    this.dispatcher = dispatcher;
    this.serializer = serializer;
  }

  @Override
  public String getId() {
    return serializer.deserialize((String) dispatcher.dispatchRemoteMethod("id"));
  }

  @Override
  public Optional<ToolingArtifact> getParent() {
    return ((Optional<?>) dispatcher.dispatchRemoteMethod("getParent"))
        .map(parent -> new ToolingArtifactWrapper(dispatcher.newReflectionInvoker(parent), serializer));
  }

  @Override
  public ConnectivityTestingService connectivityTestingService() {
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
    return serializer.deserialize((String) dispatcher.dispatchRemoteMethod("getArtifactAst"));
  }

  /** The artifact's DataSense there: each request crosses serialized, its result comes back so. */
  @Override
  public DataSenseService dataSenseService() {
    Dispatcher serviceDispatcher = dispatcher.newReflectionInvoker(dispatcher.dispatchRemoteMethod("dataSenseService"));
    return new DataSenseService() {

      @Override
      public Optional<DataSenseInfo> resolveDataSense(DataSenseRequest request) {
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

  @Override
  public void dispose() {
    dispatcher.dispatchRemoteMethod("dispose");
  }
}
