/*
 * Calls the applications resource of the tooling REST API through a JAX-RS Client. GET lists the
 * applications, and PUT sends either a JSON body or a raw octet stream tagged with an artifactId
 * and, optionally, a domainName. Each request adds a verbose query flag, asks for JSON and sets
 * the read timeout only when it is positive. Any non-2xx status becomes a
 * ToolingAgentHandlerException built from the response. applicationId and applicationName hand the
 * same base URI and Client to per-application sub-resources.
 */
package org.mule.tooling.agent.rest.client.tooling.applications;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientProperties;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.ApplicationId;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationName.ApplicationName;
import org.mule.tooling.agent.rest.client.tooling.applications.model.ApplicationsGETResponse;
import org.mule.tooling.agent.rest.client.tooling.applications.model.ApplicationsPUTBody;
import org.mule.tooling.agent.rest.client.tooling.applications.model.ApplicationsPUTResponse;

public class Applications {

  private static final String DOMAIN_NAME_QUERY_PARAM = "domainName";
  private static final String ARTIFACT_ID = "artifactId";

  private String baseUrl;
  private Client client;

  public Applications(String baseUrl, Client client) {
    // The path segment is appended once, here, so every request and every sub-resource built from
    // this object already targets the /applications path.
    this.baseUrl = baseUrl + "/applications";
    this.client = client;
  }

  private Client getClient() {
    return client;
  }

  private String getBaseUri() {
    return baseUrl;
  }

  public List<ApplicationsGETResponse> get(boolean verboseErrorsEnabled, int readTimeout)
      throws ToolingAgentHandlerException {
    WebTarget target = (getClient()).target(getBaseUri());
    // WebTarget is immutable and queryParam returns a new target, so the result must be reassigned
    // or the parameter is lost.
    target = target.queryParam("verbose", verboseErrorsEnabled);
    final Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);
    // Zero or a negative value leaves the Client's own read timeout in force; Jersey reads
    // READ_TIMEOUT in milliseconds.
    if (readTimeout > 0) {
      invocationBuilder.property(ClientProperties.READ_TIMEOUT, readTimeout);
    }

    final Response response = invocationBuilder.get();
    // Any status outside 200–299, such as 404 or 500, is turned into an exception here, so the
    // entity is read only from successful responses.
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    // An anonymous GenericType subclass keeps the List element type at runtime, so the JSON array
    // is read as ApplicationsGETResponse objects rather than raw maps.
    return response.readEntity(new GenericType<List<ApplicationsGETResponse>>() {});
  }

  public ApplicationsPUTResponse put(ApplicationsPUTBody body, boolean verboseErrorsEnabled, int readTimeout)
      throws ToolingAgentHandlerException {
    WebTarget target = (getClient()).target(getBaseUri());
    target = target.queryParam("verbose", verboseErrorsEnabled);
    final Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);
    if (readTimeout > 0) {
      invocationBuilder.property(ClientProperties.READ_TIMEOUT, readTimeout);
    }

    // Entity.json serializes the body object as JSON and sends it as the PUT request body.
    final Response response = invocationBuilder.put(Entity.json(body));
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    ApplicationsPUTResponse applicationsPUTResponse = response.readEntity(ApplicationsPUTResponse.class);
    // Closes the response after its entity has been read into an object.
    response.close();
    return applicationsPUTResponse;
  }

  /**
   * Uploads raw bytes as application/octet-stream; the artifactId travels as a query parameter
   * because the body carries only the archive.
   */
  public ApplicationsPUTResponse put(InputStream body, String artifactId, boolean verboseErrorsEnabled, int readTimeout)
      throws ToolingAgentHandlerException {
    WebTarget target = (getClient()).target(getBaseUri());
    target = target.queryParam(ARTIFACT_ID, artifactId);
    target = target.queryParam("verbose", verboseErrorsEnabled);
    final Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);
    if (readTimeout > 0) {
      invocationBuilder.property(ClientProperties.READ_TIMEOUT, readTimeout);
    }

    final Response response = invocationBuilder.put(Entity.entity(body, MediaType.APPLICATION_OCTET_STREAM_TYPE));
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    return response.readEntity(ApplicationsPUTResponse.class);
  }

  public ApplicationsPUTResponse put(InputStream body, String artifactId, String domainName, boolean verboseErrorsEnabled,
                                     int readTimeout)
      throws ToolingAgentHandlerException {
    WebTarget target = (getClient()).target(getBaseUri());
    target = target.queryParam(ARTIFACT_ID, artifactId);
    // The only difference from the previous overload is the domainName query parameter, added
    // between artifactId and verbose.
    target = target.queryParam(DOMAIN_NAME_QUERY_PARAM, domainName);
    target = target.queryParam("verbose", verboseErrorsEnabled);
    final Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);
    if (readTimeout > 0) {
      invocationBuilder.property(ClientProperties.READ_TIMEOUT, readTimeout);
    }

    final Response response = invocationBuilder.put(Entity.entity(body, MediaType.APPLICATION_OCTET_STREAM_TYPE));
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    return response.readEntity(ApplicationsPUTResponse.class);
  }

  /**
   * The sub-resource gets the base URI that already ends in /applications and shares this object's
   * Client.
   */
  public final ApplicationId applicationId(String applicationId) {
    return new ApplicationId(getBaseUri(), getClient(), applicationId);
  }

  public final ApplicationName applicationName(String applicationName) {
    return new ApplicationName(getBaseUri(), getClient(), applicationName);
  }

}
