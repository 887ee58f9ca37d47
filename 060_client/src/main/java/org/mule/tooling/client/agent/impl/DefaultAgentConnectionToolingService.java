/*
 * Adapts a connectivity-testing service to the connection-tooling interface. testConnection builds
 * a request with the component id and timeout, times the call, and prints the elapsed milliseconds
 * to standard output. It then wraps the validation result's validity, message and exception in a
 * service response.
 */
package org.mule.tooling.client.agent.impl;

import org.mule.tooling.client.api.ConnectionToolingService;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.ServiceResponseFactory;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingRequest;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingService;

public class DefaultAgentConnectionToolingService implements ConnectionToolingService {

    private ConnectivityTestingService connectivityTestingService;

    public DefaultAgentConnectionToolingService(ConnectivityTestingService connectivityTestingService) {
        this.connectivityTestingService = connectivityTestingService;
    }

    @Override
    public ServiceResponse<Boolean> testConnection(String componentId, int timeout) {
        ConnectivityTestingRequest request = new ConnectivityTestingRequest();
        request.setRequestTimeout(timeout);
        request.setComponentId(componentId);
        long start = System.currentTimeMillis();
        ConnectionValidationResult connectionValidationResult = this.connectivityTestingService.testConnection(request);
        System.out.println("Test Connection: " + (System.currentTimeMillis() - start));
        // Validity is passed as both the first and the last argument, so an invalid result puts
        // false in both positions.
        return ServiceResponseFactory.from(connectionValidationResult.isValid(), connectionValidationResult.getMessage(), connectionValidationResult.getException(), connectionValidationResult.isValid());
    }
}
