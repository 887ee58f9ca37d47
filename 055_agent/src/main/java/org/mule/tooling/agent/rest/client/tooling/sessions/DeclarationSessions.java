/*
 * Creates declaration sessions by POSTing a serialized DeclarationSessionCreationRequest to the
 * parent URL plus "/declaration-sessions", and hands out SessionId resources under that same URL.
 * The JSON serializer is built once in the constructor and shared with every SessionId made from
 * this object.
 */
package org.mule.tooling.agent.rest.client.tooling.sessions;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;
import org.mule.tooling.api.serialization.Serializer;
import org.mule.tooling.api.serialization.SerializerFactory;
import org.slf4j.MDC;

public class DeclarationSessions {

  private String baseUrl;
  private Client client;
  private Serializer serializer;

  public DeclarationSessions(String baseUrl, Client client) {
    this.baseUrl = baseUrl + "/declaration-sessions";
    this.client = client;
    this.serializer = SerializerFactory.jsonSerializer();
  }

  public String post(DeclarationSessionCreationRequest declarationSessionCreationRequest,
                     boolean verboseErrorsEnabled) {

    WebTarget target = this.client.target(this.baseUrl);
    target = target.queryParam("verbose", verboseErrorsEnabled);

    Invocation.Builder invocationBuilder = target.request();
    invocationBuilder.header("X-B3-TraceId", MDC.get("X-B3-TraceId"));

    // The request is turned into a JSON string by the shared serializer rather than by the
    // client's entity providers.
    Response response = invocationBuilder.post(Entity.entity(this.serializer.serialize(declarationSessionCreationRequest),
                                                             MediaType.APPLICATION_JSON_TYPE));

    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    // The raw response body is returned as a string without any parsing.
    return response.readEntity(String.class);
  }

  public SessionId sessionId(String sessionId) {
    return new SessionId(this.baseUrl, this.client, this.serializer, sessionId);
  }
}
