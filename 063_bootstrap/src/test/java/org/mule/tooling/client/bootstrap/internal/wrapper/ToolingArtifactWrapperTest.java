/*
 * Drives a connection test through ToolingArtifactWrapper with a Dispatcher aimed at
 * RemoteArtifact, which answers by method name in the way the objects in the tooling class loader
 * do. RemoteArtifact hands out RemoteService, which records the type names and the deserialized
 * request it receives and answers with a serialized Result. The test can then check both what
 * crossed and what came back. Both sides share one XStream serializer built on the test's class
 * loader.
 */
package org.mule.tooling.client.bootstrap.internal.wrapper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingRequest;
import org.mule.runtime.api.message.ErrorType;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.serialization.XStreamClientSerializer;

/**
 * A connection test through a tooling artifact made in the tooling class loader: the artifact hands on its
 * connectivity testing service, the request reaches it serialized and its result comes back.
 */
class ToolingArtifactWrapperTest {

  /**
   * Handed to the Dispatcher; it is shut down after each test so its thread does not outlive it.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * One serializer serves both sides, so what the wrapper serializes RemoteService can read back.
   */
  private final Serializer serializer = new XStreamClientSerializer(getClass().getClassLoader());

  @AfterEach
  void stop() {
    executor.shutdownNow();
  }

  @Test
  void connectionTestReachesTheArtifactsServiceAndItsResultComesBack() {
    RemoteService service = new RemoteService(serializer);
    // The wrapper receives a dispatcher for the artifact only; it must build the service's
    // dispatcher itself from what RemoteArtifact returns.
    ToolingArtifactWrapper artifact = new ToolingArtifactWrapper(
        new Dispatcher(new RemoteArtifact(service), getClass().getClassLoader(), executor), serializer);
    ConnectivityTestingRequest request = new ConnectivityTestingRequest();
    request.setComponentId("FTP");
    // Both fields are set to non-default values, so the assertions show the request crossed whole.
    request.setRequestTimeout(30000);

    ConnectionValidationResult result = artifact.connectivityTestingService().testConnection(request);

    // The wrapper must send the parameter type as its class name, with exactly one entry for the
    // one argument.
    assertArrayEquals(new String[] {ConnectivityTestingRequest.class.getName()}, service.classes);
    assertEquals("FTP", service.request.getComponentId());
    assertEquals(30000, service.request.getRequestTimeout());
    // Result always reports invalid and its message carries the component id, so these checks show
    // the result was produced on the far side and deserialized.
    assertFalse(result.isValid());
    assertEquals("Connection refused by FTP", result.getMessage());
  }

  /** The artifact as the tooling class loader holds it: it answers by method name. */
  public static class RemoteArtifact {

    private final RemoteService service;

    RemoteArtifact(RemoteService service) {
      this.service = service;
    }

    public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
      // Fails the test if the wrapper asks the artifact for anything other than its connectivity
      // service.
      assertEquals("connectivityTestingService", methodName);
      // Returned as is, not serialized, so the wrapper must put it behind a new dispatcher to call
      // it.
      return service;
    }
  }

  /** Its connectivity testing service: a serialized request in, a serialized result out. */
  public static class RemoteService {

    private final Serializer serializer;
    /**
     * Filled in by the call and read by the test's assertions.
     */
    private String[] classes;
    private ConnectivityTestingRequest request;

    RemoteService(Serializer serializer) {
      this.serializer = serializer;
    }

    /**
     * Same shape as Command.invokeMethod: a method name, parameter type names, and serialized
     * arguments.
     */
    public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
      assertEquals("testConnection", methodName);
      this.classes = classes;
      this.request = serializer.deserialize(arguments[0]);
      // Returned serialized, like the results of AbstractConnectivityTestingService.invokeMethod.
      return serializer.serialize(new Result("Connection refused by " + request.getComponentId()));
    }
  }

  /**
   * A minimal result: it is always invalid and has no error type or exception.
   */
  public static class Result implements ConnectionValidationResult {

    private final String message;

    Result(String message) {
      this.message = message;
    }

    @Override
    public boolean isValid() {
      return false;
    }

    @Override
    public String getMessage() {
      return message;
    }

    @Override
    public ErrorType getErrorType() {
      return null;
    }

    @Override
    public String getException() {
      return null;
    }
  }
}
