package org.mule.tooling.client.api;

/** Tests the connection of a global element, within a timeout in milliseconds. */
public interface ConnectionToolingService {

  ServiceResponse<Boolean> testConnection(String componentId, int timeout);
}
