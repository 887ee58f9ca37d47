/*
 * Endpoint definition that always reports itself as a cloud connector endpoint.
 */
package org.mule.tooling.model.module;

public class CloudConnectorEndpointDefinition extends EndpointDefinition {

  @Override
  public boolean isCloudConnectorEndpoint() {
    return true;
  }
}
