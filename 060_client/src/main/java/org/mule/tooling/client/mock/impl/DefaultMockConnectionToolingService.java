/*
 * Connection service whose testConnection always returns a success response holding TRUE, whatever
 * component id or timeout is passed.
 */
package org.mule.tooling.client.mock.impl;

import org.mule.tooling.client.api.ConnectionToolingService;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.ServiceResponseFactory;

public class DefaultMockConnectionToolingService implements ConnectionToolingService {


    @Override
    public ServiceResponse<Boolean> testConnection(String componentId, int timeout) {
        return ServiceResponseFactory.success(Boolean.TRUE);
    }
}
