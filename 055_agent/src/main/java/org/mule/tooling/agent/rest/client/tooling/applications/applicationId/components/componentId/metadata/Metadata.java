/*
 * Fetches the resolved metadata types of a deployed component from the /metadata resource below
 * its URL with a blocking GET. Any non-2xx answer becomes an exception; otherwise the body is
 * parsed with the runtime's component metadata types serializer.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.metadata;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientProperties;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.extension.api.persistence.metadata.ComponentMetadataTypesDescriptorResultJsonSerializer;

/**
 * Resolved metadata types of a deployed component.
 */
public class Metadata {

  private final String baseUrl;
  private final Client client;

  public Metadata(String baseUrl, Client client) {
    this.baseUrl = baseUrl + "/metadata";
    this.client = client;
  }

  private Client getClient() {
    return client;
  }

  private String getBaseUri() {
    return baseUrl;
  }

  public MetadataResult<ComponentMetadataTypesDescriptor> get(boolean verboseErrorsEnabled, int readTimeout) throws ToolingAgentHandlerException {
    WebTarget target = getClient().target(getBaseUri()).queryParam("verbose", verboseErrorsEnabled);
    Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);
    // Zero or less keeps the client's read timeout; a positive value, in milliseconds, applies to
    // this request only.
    if (readTimeout > 0) {
      invocationBuilder.property(ClientProperties.READ_TIMEOUT, readTimeout);
    }
    Response response = invocationBuilder.get();
    // Checked first, so an error body is never handed to the parser.
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }
    // The two flags are passed to the serializer's constructor as they stand, and changing them
    // changes how the body is read.
    return new ComponentMetadataTypesDescriptorResultJsonSerializer(false, true).deserialize(response.readEntity(String.class));
  }
}
