/*
 * Gives connectivity services a by-name entry point. invokeMethod accepts only testConnection with
 * one serialized ConnectivityTestingRequest, and it returns the result serialized. The subclass
 * supplies the actual test in doTestConnection, which testConnection calls directly.
 */
package org.mule.tooling.client.internal;

import static com.google.common.base.Preconditions.checkState;
import static java.lang.String.format;
import static java.util.Objects.requireNonNull;
import static org.mule.tooling.client.internal.Command.methodNotFound;

import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingObjectNotFoundException;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingRequest;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingService;
import org.mule.tooling.client.api.connectivity.UnsupportedConnectivityTestingObjectException;
import org.mule.tooling.client.api.exception.NoSuchApplicationException;
import org.mule.tooling.client.api.exception.ServiceUnavailableException;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * Connectivity testing of an artifact's components: the subclass tests the connection on the runtime that has the
 * artifact; this class answers calls by name with serialized requests and results.
 */
public abstract class AbstractConnectivityTestingService implements ConnectivityTestingService, Command {

  private final Serializer serializer;

  protected AbstractConnectivityTestingService(Serializer serializer) {
    requireNonNull(serializer, "serializer cannot be null");
    this.serializer = serializer;
  }

  @Override
  public ConnectionValidationResult testConnection(ConnectivityTestingRequest connectivityTestingRequest)
      throws NoSuchApplicationException, UnsupportedConnectivityTestingObjectException, ConnectivityTestingObjectNotFoundException,
      ServiceUnavailableException {
    // Delegates straight to the subclass; calls arriving through invokeMethod end up here too.
    return doTestConnection(connectivityTestingRequest);
  }

  protected abstract ConnectionValidationResult doTestConnection(ConnectivityTestingRequest connectivityTestingRequest);

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    switch (methodName) {
      case "testConnection":
        // checkState throws IllegalStateException with this message when the call does not carry
        // exactly one argument; the message is formatted even when the check passes.
        checkState(arguments.length == 1,
                   format("Wrong number of arguments when invoking method created on %s", getClass().getName()));
        // The type name must equal ConnectivityTestingRequest's own name exactly, so a call naming
        // any other type is refused.
        checkState(classes.length == 1 && classes[0].equals(ConnectivityTestingRequest.class.getName()),
                   format("Wrong type of arguments when invoking method created on %s", getClass().getName()));
        // One serialized request in gives one string out, holding the serialized
        // ConnectionValidationResult.
        return serializer.serialize(testConnection(serializer.deserialize(arguments[0])));
      default:
        // Any other name is refused, including the names of other methods this class has.
        throw methodNotFound(this.getClass(), methodName);
    }
  }
}
