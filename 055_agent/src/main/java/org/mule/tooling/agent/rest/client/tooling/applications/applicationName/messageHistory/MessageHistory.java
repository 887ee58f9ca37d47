/*
 * Drives message history of a deployed application through one /messagehistory resource: put
 * switches it on, delete switches it off, and get fetches the kept notifications with a chunk
 * size. Each call blocks, uses the client's own read timeout, and passes its response through
 * check, which throws for any non-2xx status.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory;

import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;

/**
 * The message history (try it) of a deployed application: enabling it makes the agent keep the notifications of
 * each event going through the flows, which are then consumed in chunks.
 */
public class MessageHistory {

  private static final String CHUNK_SIZE = "chunkSize";

  private final String baseUrl;
  private final Client client;

  public MessageHistory(String baseUrl, Client client) {
    this.baseUrl = baseUrl + "/messagehistory";
    this.client = client;
  }

  private Client getClient() {
    return client;
  }

  private String getBaseUri() {
    return baseUrl;
  }

  public void put(boolean verboseErrorsEnabled) throws ToolingAgentHandlerException {
    // A JAX-RS put takes an entity, so an empty string is sent as the JSON body.
    check(getClient().target(getBaseUri()).queryParam("verbose", verboseErrorsEnabled).request(MediaType.APPLICATION_JSON_TYPE)
        .put(Entity.json("")));
  }

  public void delete(boolean verboseErrorsEnabled) throws ToolingAgentHandlerException {
    check(getClient().target(getBaseUri()).queryParam("verbose", verboseErrorsEnabled).request(MediaType.APPLICATION_JSON_TYPE)
        .delete());
  }

  public List<AgentTrackingNotificationResponse> get(int chunkSize, boolean verboseErrorsEnabled)
      throws ToolingAgentHandlerException {
    // chunkSize is sent as given, with no check here, so zero or a negative value reaches the
    // agent unchanged.
    Response response = check(getClient().target(getBaseUri()).queryParam(CHUNK_SIZE, chunkSize)
        .queryParam("verbose", verboseErrorsEnabled).request(MediaType.APPLICATION_JSON_TYPE).get());
    // The anonymous GenericType keeps the List element type at run time, so the client can map
    // each array item to an AgentTrackingNotificationResponse.
    return response.readEntity(new GenericType<List<AgentTrackingNotificationResponse>>() {});
  }

  private static Response check(Response response) {
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }
    return response;
  }
}
