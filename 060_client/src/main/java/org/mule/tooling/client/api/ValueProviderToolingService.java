package org.mule.tooling.client.api;

import java.util.Set;

import org.mule.tooling.client.api.value.Value;

/** The values a component's value provider offers for a parameter. */
public interface ValueProviderToolingService {

  ServiceResponse<Set<Value>> retrieveValues(ValueProviderExecutionRequest request);
}
