/*
 * Runs a component's value provider and turns its ValueResult into a ServiceResponse. Request
 * fields are copied one by one into a ValueProviderRequest. The response message and reason then
 * depend on whether the result succeeded and, if not, whether a failure description is present.
 */
package org.mule.tooling.client.agent.impl;

import java.util.Optional;
import java.util.Set;

import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.ServiceResponseFactory;
import org.mule.tooling.client.api.ValueProviderExecutionRequest;
import org.mule.tooling.client.api.ValueProviderToolingService;
import org.mule.tooling.client.api.value.ResolvingFailure;
import org.mule.tooling.client.api.value.Value;
import org.mule.tooling.client.api.value.ValueResult;
import org.mule.tooling.client.api.value.provider.ValueProviderRequest;
import org.mule.tooling.client.api.value.provider.ValueProviderService;

public class DefaultValueProviderToolingService implements ValueProviderToolingService {

  private final ValueProviderService valueProviderService;

  public DefaultValueProviderToolingService(ValueProviderService valueProviderService) {
    this.valueProviderService = valueProviderService;
  }

  @Override
  public ServiceResponse<Set<Value>> retrieveValues(ValueProviderExecutionRequest valuesListRequest) {
    // Only location, provider name and timeout are carried over from the incoming request.
    ValueProviderRequest valueProviderRequest = new ValueProviderRequest();
    valueProviderRequest.setLocation(valuesListRequest.getLocation());
    valueProviderRequest.setProviderName(valuesListRequest.getProviderName());
    valueProviderRequest.setRequestTimeout(valuesListRequest.getTimeout());
    ValueResult valueProviderResult = valueProviderService.getValues(valueProviderRequest);
    if (valueProviderResult.isSuccess()) {
      // On success both the message and the reason are empty strings.
      return ServiceResponseFactory
          .from(valueProviderResult.isSuccess(), "", "", valueProviderResult.getValues());
    } else {
      Optional<ResolvingFailure> failure = valueProviderResult.getFailure();
      if (failure.isPresent()) {
        ResolvingFailure resolvingFailure = failure.get();

        // A failed result with a ResolvingFailure uses that failure's message and reason. The
        // result's values are still passed along.
        return ServiceResponseFactory.from(valueProviderResult.isSuccess(), resolvingFailure
            .getMessage(),
                                           resolvingFailure.getReason(),
                                           valueProviderResult.getValues());
      } else {
        // A failed result without any ResolvingFailure gets the fixed message "Unexpected error"
        // and the reason UNKNOWN.
        return ServiceResponseFactory.from(valueProviderResult.isSuccess(), "Unexpected error", "UNKNOWN",
                                           valueProviderResult
                                               .getValues());
      }
    }
  }

}
