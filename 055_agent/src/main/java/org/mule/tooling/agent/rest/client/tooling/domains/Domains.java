package org.mule.tooling.agent.rest.client.tooling.domains;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.agent.rest.client.tooling.domains.domainId.DomainId;
import org.mule.tooling.agent.rest.client.tooling.domains.model.DomainsGETResponse;
import org.mule.tooling.agent.rest.client.tooling.domains.model.DomainsPUTBody;
import org.mule.tooling.agent.rest.client.tooling.domains.model.DomainsPUTResponse;

/**
 * <p>
 * Tooling Agent Domains
 */
public class Domains {

  private static final String ARTIFACT_ID = "artifactId";
  private String baseUrl;
  private Client client;


  /**
   * Every request from this class targets the given base URL with "/domains" appended by plain
   * concatenation. For example, base "B" gives "B/domains", and base "B/" gives "B//domains".
   */
  public Domains(String baseUrl, Client client) {
    this.baseUrl = baseUrl + "/domains";
    this.client = client;
  }

  private Client getClient() {
    return client;
  }


  private String getBaseUri() {
    return baseUrl;
  }


  /**
   * Retrieve tooling information for all the available domains
   * 
   * @param verboseErrorsEnabled Flag to include or not information of the exception that caused an errors. With {@code verbose = true} the response will include the exception cause and the stacktrace.
   * @param readTimeout timeout to determine how much time to wait till considered that the process is stuck.
   * @return a list of DomainsGETResponse
   * @throws ToolingAgentHandlerException
   *           if the API call is not successful
   */
  public List<DomainsGETResponse> get(boolean verboseErrorsEnabled, int readTimeout)
    throws ToolingAgentHandlerException {

    // Each call builds a fresh target, so query parameters never carry over between calls.
    WebTarget target = this.getClient().target(this.getBaseUri());
    target = target.queryParam("verbose", verboseErrorsEnabled);

    Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);

    // A readTimeout of zero or less sets no per-request property, so the Client's own read timeout
    // applies.
    if (readTimeout > 0)
      invocationBuilder.property("jersey.config.client.readTimeout", readTimeout);

    Response response =
        invocationBuilder.get();

    // Any status outside 2xx throws an exception built from the response, so the entity is read
    // only from a successful reply.
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    // The anonymous GenericType subclass keeps the List element type at runtime, so the JSON array
    // is mapped to DomainsGETResponse items.
    return response.readEntity(new GenericType<List<DomainsGETResponse>>() {});
  }

  /**
   * Declare and deploy a domain into the agent
   * 
   * @param body Domain declaration model
   * @param verboseErrorsEnabled Flag to include or not information of the exception that caused an errors. With {@code verbose = true} the response will include the exception cause and the stacktrace.
   * @param readTimeout timeout to determine how much time to wait till considered that the process is stuck.
   * @return a DomainsPUTResponse
   * @throws ToolingAgentHandlerException
   *           if the API call is not successful
   */
  public DomainsPUTResponse put(DomainsPUTBody body, boolean verboseErrorsEnabled, int readTimeout)
    throws ToolingAgentHandlerException {

    WebTarget target = this.getClient().target(this.getBaseUri());
    target = target.queryParam("verbose", verboseErrorsEnabled);

    Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);

    if (readTimeout > 0)
      invocationBuilder.property("jersey.config.client.readTimeout", readTimeout);

    // The declaration model is sent as JSON, unlike the stream overload below, which sends raw
    // bytes.
    Response response =
        invocationBuilder.put(Entity.json(body));

    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    return response.readEntity(DomainsPUTResponse.class);
  }

  /**
   * Declare and deploy a domain into the Agent by uploading an artifact zip
   * 
   * @param body Artifact zip
   * @param artifactId Identifier of the artifact to deploy
   * @param verboseErrorsEnabled Flag to include or not information of the exception that caused an errors. With {@code verbose = true} the response will include the exception cause and the stacktrace.
   * @param readTimeout timeout to determine how much time to wait till considered that the process is stuck.
   * @return a DomainsPUTResponse
   * @throws ToolingAgentHandlerException
   *           if the API call is not successful
   */
  public DomainsPUTResponse put(InputStream body, String artifactId, boolean verboseErrorsEnabled, int readTimeout)
    throws ToolingAgentHandlerException {

    WebTarget target = this.getClient().target(this.getBaseUri());
    target = target.queryParam("verbose", verboseErrorsEnabled);
    // artifactId travels as a query parameter because the request body is taken up by the zip
    // stream.
    target = target.queryParam(ARTIFACT_ID, artifactId);

    Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);

    if (readTimeout > 0)
      invocationBuilder.property("jersey.config.client.readTimeout", readTimeout);

    // The stream is sent as octet-stream, while the reply is still expected as JSON.
    Response response =
        invocationBuilder.put(Entity.entity(body, MediaType.APPLICATION_OCTET_STREAM_TYPE));

    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    return response.readEntity(DomainsPUTResponse.class);
  }


  /**
   * @param domainId ID of the domain
   * @return a new instance of DomainId to allow path chaining
   */
  public final DomainId domainId(String domainId) {
    // The new DomainId resolves domainId against this "/domains" URL and shares the same Client.
    return new DomainId(this.getBaseUri(), this.getClient(), domainId);

  }


}
