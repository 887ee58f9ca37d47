/*
 * Sends connection tests to the /connection resource below a component's URL. get asks about the
 * configuration already deployed, while put sends a declaration serialized to JSON and has the
 * agent test that. Both methods apply the same verbose flag and optional read timeout, turn any
 * non-2xx answer into an exception, and read the body through
 * ConnectivityTestingResponseSerializer.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.connection;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientProperties;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;
import org.mule.tooling.api.serialization.SerializerFactory;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.connection.model.ConnectivityTestingResponse;

/**
 * Tests the connection of a configuration: of a deployed one, or of one declared with the plug-ins it needs.
 */
public class Connection {

  private final String baseUrl;
  private final Client client;

  public Connection(String baseUrl, Client client) {
    this.baseUrl = baseUrl + "/connection";
    this.client = client;
  }

  private Client getClient() {
    return client;
  }

  private String getBaseUri() {
    return baseUrl;
  }

  public ConnectivityTestingResponse get(boolean verboseErrorsEnabled, int readTimeout) throws ToolingAgentHandlerException {
    WebTarget target = getClient().target(getBaseUri()).queryParam("verbose", verboseErrorsEnabled);
    Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);
    // A positive value, in milliseconds, overrides the client's read timeout for this request;
    // zero or less leaves it as it is.
    if (readTimeout > 0) {
      invocationBuilder.property(ClientProperties.READ_TIMEOUT, readTimeout);
    }
    Response response = invocationBuilder.get();
    // The status is checked before the body is read, so an error body goes to the exception and
    // never to the deserializer.
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }
    // The body is read as a string and handed to the serializer, which builds the error type, an
    // interface, from its identifier and namespace fields.
    return new ConnectivityTestingResponseSerializer().deserialize(response.readEntity(String.class));
  }

  /**
   * Tests the connection of a global element of a declaration, in a temporary artifact the agent builds from the
   * given plug-ins.
   */
  public ConnectivityTestingResponse put(DeclarationSessionCreationRequest temporaryArtifact, boolean verboseErrorsEnabled,
                                         int readTimeout)
      throws ToolingAgentHandlerException {
    WebTarget target = getClient().target(getBaseUri()).queryParam("verbose", verboseErrorsEnabled);
    Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);
    if (readTimeout > 0) {
      invocationBuilder.property(ClientProperties.READ_TIMEOUT, readTimeout);
    }
    // The request is turned into a JSON string by the tooling serializer before sending, so the
    // client's own entity writers only see text.
    Response response = invocationBuilder
        .put(Entity.entity(SerializerFactory.jsonSerializer().serialize(temporaryArtifact), MediaType.APPLICATION_JSON_TYPE));
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }
    return new ConnectivityTestingResponseSerializer().deserialize(response.readEntity(String.class));
  }
}
