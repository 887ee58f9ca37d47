/*
 * Value provider service whose retrieveValues ignores the request and always succeeds with an
 * empty set.
 */
package org.mule.tooling.client.mock.impl;

import java.util.Collections;
import java.util.Set;

import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.ServiceResponseFactory;
import org.mule.tooling.client.api.ValueProviderExecutionRequest;
import org.mule.tooling.client.api.ValueProviderToolingService;
import org.mule.tooling.client.api.value.Value;

public class DefaultMockValueProviderToolingService implements ValueProviderToolingService {
    @Override
    public ServiceResponse<Set<Value>> retrieveValues(ValueProviderExecutionRequest request) {
        // Collections.emptySet() is immutable, so callers cannot add values to the returned set.
        return ServiceResponseFactory.success(Collections.emptySet());
    }
}
