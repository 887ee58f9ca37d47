package org.mule.tooling.client.bootstrap.internal.wrapper;

import java.util.Objects;

import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingRequest;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingService;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;
import org.mule.tooling.client.internal.serialization.Serializer;

import com.google.common.collect.ImmutableList;

/**
 * The connectivity testing service of a tooling artifact made in the tooling class loader: the request crosses
 * serialized, the remote service tests the connection and its serialized result is deserialized here.
 */
public class ConnectivityTestingServiceWrapper implements ConnectivityTestingService {

  private final Dispatcher dispatcher;
  private final Serializer serializer;

  public ConnectivityTestingServiceWrapper(Dispatcher dispatcher, Serializer serializer) {
    Objects.requireNonNull(dispatcher, "dispatcher cannot be null");
    Objects.requireNonNull(serializer, "serializer cannot be null");
    this.dispatcher = dispatcher;
    this.serializer = serializer;
  }

  @Override
  public ConnectionValidationResult testConnection(ConnectivityTestingRequest request) {
    return serializer.deserialize((String) dispatcher.dispatchRemoteMethod("testConnection", -1,
                                                                           ImmutableList.of(ConnectivityTestingRequest.class),
                                                                           ImmutableList.of(serializer.serialize(request))));
  }
}
