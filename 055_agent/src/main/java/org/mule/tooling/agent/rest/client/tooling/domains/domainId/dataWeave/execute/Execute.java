package org.mule.tooling.agent.rest.client.tooling.domains.domainId.dataWeave.execute;

import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;

/**
 * <p>
 * Execute Dataweave scripts
 */
public class Execute {

  private String baseUrl;
  private Client client;


  /**
   * The resulting target is the DataWeave URL plus "/execute". For example, "D/dataweave" becomes
   * "D/dataweave/execute".
   */
  public Execute(String baseUrl, Client client) {
    this.baseUrl = baseUrl + "/execute";
    this.client = client;
  }

  private Client getClient() {
    return client;
  }


  private String getBaseUri() {
    return baseUrl;
  }


  /**
   * Executes the given dataweave script
   * 
   * @param previewRequest Dataweave script to be executed
   * @param verboseErrorsEnabled Flag to include or not information of the exception that caused an errors. With {@code verbose = true} the response will include the exception cause and the stacktrace.
   * @param readTimeout timeout to determine how much time to wait till considered that the process is stuck.
   * @return a PreviewResponse
   * @throws ToolingAgentHandlerException
   *           if the API call is not successful
   */
  public PreviewResponse post(PreviewRequest previewRequest, boolean verboseErrorsEnabled, int readTimeout)
    throws ToolingAgentHandlerException {

    // Create the target for the resource
    WebTarget target = this.getClient().target(this.getBaseUri());
    // The flag is sent as the literal "true" or "false".
    target = target.queryParam("verbose", verboseErrorsEnabled);

    // Create a invocation builder to the specified resource, which is JSON
    Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);

    // A readTimeout of zero or less leaves the Client's default read timeout in place.
    if (readTimeout > 0)
      invocationBuilder.property("jersey.config.client.readTimeout", readTimeout);

    // Wrap the request as a JSON entity
    Entity<PreviewRequest> post = Entity.entity(previewRequest, MediaType.APPLICATION_JSON);

    // Make the REST API call
    Response response =
        invocationBuilder.post(post);

    // Evaluate the status code of the response
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      // The exception is built from the failed response, so the agent's error details reach the
      // caller instead of a PreviewResponse.
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    // Convert the response from JSON to the response model
    return response.readEntity(PreviewResponse.class);
  }
}
