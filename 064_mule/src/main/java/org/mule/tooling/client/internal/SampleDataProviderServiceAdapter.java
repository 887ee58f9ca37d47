/*
 * Answers sample-data requests by having the remote application invoker run a call on the runtime
 * tooling service with the invoker's application id and the request's location and timeout. The
 * returned message-model result is then converted to the API's component result. An exception from
 * the invoker or the remote call is wrapped as a message-model failure and converted the same way.
 * invokeMethod is the by-name entry: it checks the arguments, deserializes the one request, calls
 * getSampleData and serializes its result.
 */
package org.mule.tooling.client.internal;

import static com.google.common.base.Preconditions.checkState;
import static java.lang.String.format;
import static java.util.Objects.requireNonNull;
import static org.mule.tooling.client.internal.Command.methodNotFound;

import org.mule.tooling.api.sampledata.SampleDataMessageModelFailure;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.client.api.sampledata.ComponentSampleDataResult;
import org.mule.tooling.client.api.sampledata.SampleDataService;
import org.mule.tooling.client.api.sampledata.request.SampleDataRequest;
import org.mule.tooling.client.internal.application.RemoteApplicationInvoker;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.utils.SampleDataUtils;

/**
 * Sample data of an application's components, asked of the runtime the application is deployed to. A failure comes
 * back as a failed result, not as an exception.
 */
public class SampleDataProviderServiceAdapter implements SampleDataService, Command {

  private final RemoteApplicationInvoker remoteApplicationInvoker;
  private final Serializer serializer;

  public SampleDataProviderServiceAdapter(RemoteApplicationInvoker remoteApplicationInvoker, Serializer serializer) {
    // Null collaborators are rejected here with a NullPointerException, not at the first request.
    requireNonNull(remoteApplicationInvoker, "remoteApplicationInvoker cannot be null");
    requireNonNull(serializer, "serializer cannot be null");
    this.remoteApplicationInvoker = remoteApplicationInvoker;
    this.serializer = serializer;
  }

  @Override
  public ComponentSampleDataResult getSampleData(SampleDataRequest sampleDataRequest) {
    try {
      SampleDataMessageModelResult result = remoteApplicationInvoker
          .evaluateWithRemoteApplication((applicationId, runtimeToolingService) -> runtimeToolingService
              .getSampleDataApplication(applicationId, sampleDataRequest.getLocation(), sampleDataRequest.getRequestTimeout()));
      return SampleDataUtils.toComponentSampleDataResult(result);
    } catch (Exception e) {
      // Only Exception is caught, so an Error still propagates. Success and failure go through one
      // conversion, so callers always get a result of the same kind.
      return SampleDataUtils.toComponentSampleDataResult(new SampleDataMessageModelResult(new SampleDataMessageModelFailure(e)));
    }
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    switch (methodName) {
      case "getSampleData":
        checkState(arguments.length == 1,
                   format("Wrong number of arguments when invoking method created on %s", getClass().getName()));
        // The declared class must be exactly SampleDataRequest's fully qualified name; the name of
        // a subclass fails the check.
        checkState(classes.length == 1 && classes[0].equals(SampleDataRequest.class.getName()),
                   format("Wrong type of arguments when invoking method created on %s", getClass().getName()));
        return serializer.serialize(getSampleData(serializer.deserialize(arguments[0])));
      default:
        throw methodNotFound(this.getClass(), methodName);
    }
  }
}
