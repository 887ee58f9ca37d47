package org.mule.tooling.client.mock.impl;

import org.mule.tooling.client.ToolingDataWeaveExecutionResponse;
import org.mule.tooling.client.api.DataWeaveExecutionRequest;
import org.mule.tooling.client.api.DataWeaveExecutionResponse;
import org.mule.tooling.client.api.DataWeaveExecutionService;

/**
 * Stub that never runs a script and ignores the request; the result text is fixed.
 */
public class DefaultMockDataWeaveExecutionService implements DataWeaveExecutionService {

    @Override
    public DataWeaveExecutionResponse execute(DataWeaveExecutionRequest request) {
        // For the mock implementation, return a simple result
        // In a real implementation, this would execute DataWeave code
        return ToolingDataWeaveExecutionResponse.builder()
                .withResult("mock-result")
                .build();
    }
}
