package org.mule.tooling.client.bootstrap.internal.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingRequest;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;
import org.mule.tooling.client.internal.serialization.KryoClientSerializer;

/**
 * A tooling artifact made in the tooling class loader, seen through the API, hands on its connectivity testing: the
 * request reaches the artifact's service there serialized, and the service's result comes back.
 */
class ToolingArtifactWrapperTest {

  @Test
  void testsAComponentsConnectionThroughTheArtifactsService() {
    ClassLoader loader = getClass().getClassLoader();
    KryoClientSerializer serializer = new KryoClientSerializer(loader, loader);
    List<String> calls = new ArrayList<>();
    Object service = new Object() {

      public Object invokeMethod(String method, String[] classes, String[] arguments) {
        ConnectivityTestingRequest request = serializer.deserialize(arguments[0]);
        calls.add(method + " " + classes[0] + " " + request.getComponentId());
        return serializer.serialize(ConnectionValidationResult.failure("FATAL: password authentication failed", null, "trace"));
      }
    };
    Object artifact = new Object() {

      public Object invokeMethod(String method, String[] classes, String[] arguments) {
        calls.add(method);
        return service;
      }
    };
    ExecutorService executor = Executors.newSingleThreadExecutor();
    ConnectivityTestingRequest request = new ConnectivityTestingRequest();
    request.setComponentId("Shop_Database");

    ConnectionValidationResult result;
    try {
      result = new ToolingArtifactWrapper(new Dispatcher(artifact, loader, executor), serializer).connectivityTestingService()
          .testConnection(request);
    } finally {
      executor.shutdown();
    }

    assertEquals(List.of("connectivityTestingService",
                         "testConnection " + ConnectivityTestingRequest.class.getName() + " Shop_Database"), calls);
    assertFalse(result.isValid());
    assertEquals("FATAL: password authentication failed", result.getMessage());
  }
}
