/*
 * Addresses the cache resource below an artifact's URL and sends a blocking DELETE for one
 * context, raising an exception for any non-2xx answer.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.cache;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.tooling.agent.rest.client.UriUtils;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;

/**
 * The metadata cache the agent keeps for a deployed artifact.
 */
public class Cache {

  private final String baseUrl;
  private final Client client;

  public Cache(String baseUrl, Client client) {
    // Plain concatenation: a base ending in /apps/a1 becomes /apps/a1/cache. No slash is added or
    // checked, so the base must not end with one.
    this.baseUrl = baseUrl + "/cache";
    this.client = client;
  }

  private Client getClient() {
    return client;
  }

  private String getBaseUri() {
    return baseUrl;
  }

  /**
   * Drops what the agent cached for the given context.
   */
  public void delete(String contextId, boolean verboseErrorsEnabled) throws ToolingAgentHandlerException {
    WebTarget target = getClient().target(UriUtils.resolveUri(getBaseUri(), contextId)).queryParam("verbose", verboseErrorsEnabled);
    Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);
    // Waits for the answer with no per-request read timeout, so the client's own setting decides
    // how long this can block.
    Response response = invocationBuilder.delete();
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }
  }
}
