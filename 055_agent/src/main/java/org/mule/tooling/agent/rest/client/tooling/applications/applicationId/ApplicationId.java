/*
 * Addresses one application on the agent. Its URL is the parent URL with the application id
 * resolved onto it, and the components, DataWeave, source and cache resources are built below that
 * URL with the same client. Its only call of its own is delete, which hands the request to the
 * client's async invoker and reports the outcome through a callback.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.InvocationCallback;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientProperties;
import org.mule.tooling.agent.rest.client.UriUtils;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.cache.Cache;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.Components;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.dataweave.DataWeave;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.source.Source;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A specific application identified by its id.
 */
public class ApplicationId {

  private final Logger logger = LoggerFactory.getLogger(getClass());

  private final String baseUrl;
  private final Client client;
  public final Components components;
  public final DataWeave dataweave;
  public final Source source;
  public final Cache cache;

  public ApplicationId(String baseUrl, Client client, String applicationId) {
    // Resolved once here and taken by every child resource built below, so it must be set before
    // them.
    this.baseUrl = UriUtils.resolveUri(baseUrl, applicationId);
    this.client = client;
    this.components = new Components(getBaseUri(), getClient());
    this.dataweave = new DataWeave(getBaseUri(), getClient());
    this.source = new Source(getBaseUri(), getClient());
    this.cache = new Cache(getBaseUri(), getClient());
  }

  private Client getClient() {
    return client;
  }

  private String getBaseUri() {
    return baseUrl;
  }

  /**
   * Disposes the application on the agent and destroys its resources, as the domain's delete does: the call is
   * asynchronous, so it returns without waiting and a failure is only logged.
   */
  public void delete(boolean verboseErrorsEnabled, int readTimeout) {
    WebTarget target = getClient().target(getBaseUri()).queryParam("verbose", verboseErrorsEnabled);
    Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);
    // Zero or a negative value keeps the client's own read timeout; a positive one, in
    // milliseconds, applies to this request only.
    if (readTimeout > 0) {
      invocationBuilder.property(ClientProperties.READ_TIMEOUT, readTimeout);
    }
    invocationBuilder.async().delete(new InvocationCallback<Response>() {

      @Override
      public void completed(Response response) {
        // A completed call with any non-2xx status, a redirect included, becomes an exception
        // built from the response. That exception is only logged, because the caller has already
        // returned.
        if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
          logger.error("Could not dispose tooling application",
                       ToolingAgentHandlerException.newToolingAgentHandlerException(response));
        }
      }

      @Override
      public void failed(Throwable throwable) {
        // Covers transport failures such as a refused connection or an expired read timeout, where
        // there is no response to read.
        logger.error("Error while disposing tooling application", throwable);
      }
    });
  }
}
