/*
 * Looks up the sample data service in the application's registry under its key, asks it for the
 * message of the component at the location, and wraps either the message or a failure in anonymous
 * SampleDataResult objects. Every Exception is caught, so callers get a failed result instead of a
 * thrown Exception.
 */
package org.mule.tooling.internal.service.artifact;

import static org.mule.runtime.core.api.data.sample.SampleDataService.SAMPLE_DATA_SERVICE_KEY;

import java.util.Optional;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.message.Message;
import org.mule.runtime.api.sampledata.SampleDataFailure;
import org.mule.runtime.api.sampledata.SampleDataResult;
import org.mule.runtime.core.api.data.sample.SampleDataService;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.tooling.api.service.artifact.DeployableArtifactAgentService;
import org.mule.tooling.internal.service.AbstractConfigurableService;

/**
 * Resolves the sample data of a deployed application's component through the sample data service of the
 * application's registry. A failure becomes a failed result: with the provider's code, or "UNKNOWN".
 */
public class DefaultDeployableArtifactAgentService extends AbstractConfigurableService implements DeployableArtifactAgentService {

  private static final String UNKNOWN = "UNKNOWN";

  @Override
  public SampleDataResult getSampleData(Application application, Location location) {
    try {
      SampleDataService sampleDataService = application.getArtifactContext().getRegistry()
          .<SampleDataService>lookupByName(SAMPLE_DATA_SERVICE_KEY)
          .orElseThrow(() -> new IllegalStateException("The application has no sample data service"));
      return success(sampleDataService.getSampleData(location));
    } catch (SampleDataException e) {
      return failure(e.getMessage(), e.getFailureCode(), e);
    } catch (Exception e) {
      // Any other exception is reported with the UNKNOWN code and its message appended, ending in
      // null when the exception has no message.
      return failure("Unknown error occurred trying to resolve sample data: " + e.getMessage(), UNKNOWN, e);
    }
  }

  private static SampleDataResult success(Message message) {
    return new SampleDataResult() {

      @Override
      public boolean isSuccess() {
        return true;
      }

      @Override
      public Optional<Message> getSampleData() {
        // A null message from the service still counts as success, with empty sample data.
        return Optional.ofNullable(message);
      }

      @Override
      public Optional<SampleDataFailure> getFailure() {
        return Optional.empty();
      }
    };
  }

  private static SampleDataResult failure(String message, String failureCode, Exception cause) {
    SampleDataFailure failure = new SampleDataFailure() {

      @Override
      public String getMessage() {
        return message;
      }

      @Override
      public String getReason() {
        // The reason is the exception's toString, its class name and message, not its stack trace.
        return String.valueOf(cause);
      }

      @Override
      public String getFailureCode() {
        return failureCode;
      }
    };
    return new SampleDataResult() {

      @Override
      public boolean isSuccess() {
        return false;
      }

      @Override
      public Optional<Message> getSampleData() {
        return Optional.empty();
      }

      @Override
      public Optional<SampleDataFailure> getFailure() {
        return Optional.of(failure);
      }
    };
  }
}
