/*
 * Uploads an application's log stream to the tooling service with an HTTP PUT to the base URL plus
 * "/logging". The verbose flag goes as a query parameter, and the JSON reply is read into an
 * ApplicationsPUTResponse.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationLogging;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON_TYPE;
import static javax.ws.rs.core.Response.Status.Family.SUCCESSFUL;

import java.io.InputStream;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.tooling.agent.rest.client.exceptions.ToolingServiceAPIException;
import org.mule.tooling.agent.rest.client.tooling.applications.model.ApplicationsPUTResponse;

public class ApplicationLogging {
  private String baseUrl;
  private Client client;

  public ApplicationLogging(String baseUrl, Client client) {
    // The suffix is appended once at construction, so a base URL ending in "/" yields a double
    // slash.
    this.baseUrl = baseUrl + "/logging";

    this.client = client;
  }

  public ApplicationsPUTResponse put(InputStream logs, boolean verboseErrorsEnabled) {
    WebTarget target = getClient().target(getBaseUri());
    // With true this sends "?verbose=true" on the request URL rather than in the body.
    target = target.queryParam("verbose", verboseErrorsEnabled);
    final Invocation.Builder invocationBuilder = target.request(APPLICATION_JSON_TYPE);
    // The stream is sent raw as octet-stream, while the Accept type asks for JSON back.
    Response response = invocationBuilder.put(Entity.entity(logs, MediaType.APPLICATION_OCTET_STREAM_TYPE));
    // Any status outside the 2xx family is turned into an exception built from the response.
    if(!SUCCESSFUL.equals(response.getStatusInfo().getFamily())) {
      throw ToolingServiceAPIException.newToolingServiceAPIException(response);
    }
    return response.readEntity(ApplicationsPUTResponse.class);
  }

  private Client getClient() {
    return client;
  }
  
  private String getBaseUri() {
    return this.baseUrl;
  }
}
