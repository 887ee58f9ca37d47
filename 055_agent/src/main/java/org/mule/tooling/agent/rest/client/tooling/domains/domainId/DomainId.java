package org.mule.tooling.agent.rest.client.tooling.domains.domainId;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.InvocationCallback;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.tooling.agent.rest.client.UriUtils;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.cache.Cache;
import org.mule.tooling.agent.rest.client.tooling.domains.domainId.components.Components;
import org.mule.tooling.agent.rest.client.tooling.domains.domainId.dataWeave.DataWeave;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A specific domain identified by its Id.
 */
public class DomainId {

  private final Logger logger = LoggerFactory.getLogger(this.getClass());

  private String baseUrl;
  private Client client;
  public final Components components;
  public final DataWeave dataweave;
  public Cache cache;

  /**
   * The sub-resources are created after baseUrl is resolved, because each one captures the domain
   * URL when it is constructed.
   */
  public DomainId(String baseUrl, Client client, String domainId) {
    this.baseUrl = UriUtils.resolveUri(baseUrl, domainId);
    this.client = client;
    this.dataweave = new DataWeave(this.getBaseUri(), this.getClient());
    this.components = new Components(this.getBaseUri(), this.getClient());
    this.cache = new Cache(this.getBaseUri(), this.getClient());

  }

  private Client getClient() {
    return client;
  }


  private String getBaseUri() {
    return baseUrl;
  }

  /**
   * Disposes the domain of the Agent and destroys all its associated resources. Due to this is
   * possibly a long operation the invocation will be made async meaning the response code will be
   * automatically set as a success without waiting for the actual result.
   * 
   * @param verboseErrorsEnabled Flag to include or not information of the exception that caused an errors. With {@code verbose = true} the response will include the exception cause and the stacktrace.
   * @param readTimeout timeout to determine how much time to wait till considered that the process is stuck.
   */
  public void delete(boolean verboseErrorsEnabled, int readTimeout) {
    // This method never throws for a failed disposal and returns before the agent answers.
    // Outcomes are only logged by the callback below.
    WebTarget target = this.getClient().target(this.getBaseUri());
    target = target.queryParam("verbose", verboseErrorsEnabled);

    Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);

    if (readTimeout > 0)
      invocationBuilder.property("jersey.config.client.readTimeout", readTimeout);

    invocationBuilder
        .async()
        .delete(new InvocationCallback<Response>() {

          @Override

          public void completed(Response response) {
            // A non-2xx completion is logged, not thrown, because this callback runs after delete
            // has already returned to the caller.
            if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
              logger.error("Could not dispose tooling domain",
                           ToolingAgentHandlerException.newToolingAgentHandlerException(response));
            }
          }


          @Override
          public void failed(Throwable throwable) {
            // failed is reached for errors that produce no response at all, including a read
            // timeout set above.
            logger.error("Error while disposing tooling domain", throwable);
          }

        });
  }
}
