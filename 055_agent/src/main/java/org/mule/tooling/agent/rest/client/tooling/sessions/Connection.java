/*
 * Runs a connectivity test for a named configuration with a GET to the parent URL plus
 * "/connection". The verbose flag and the config name go as query parameters, and the current
 * trace ID from the logging context goes as a header. A non-2xx status becomes a
 * ToolingAgentHandlerException; otherwise the body is read as a string and turned into a
 * ConnectivityTestingResponse by its serializer.
 */
package org.mule.tooling.agent.rest.client.tooling.sessions;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.connection.ConnectivityTestingResponseSerializer;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.connection.model.ConnectivityTestingResponse;
import org.slf4j.MDC;

public class Connection {

  private static final String CONFIG_NAME_QUERY_PARAM = "configName";

  private String baseUrl;
  private Client client;

  public Connection(String connectionBaseUrl, Client client) {
    this.baseUrl = connectionBaseUrl + "/connection";
    this.client = client;
  }

  /**
   * Unlike the domain calls, no read timeout property is set here, so the client's own configured
   * timeout applies.
   */
  public ConnectivityTestingResponse get(String configName, boolean verboseErrorsEnabled)
    throws ToolingAgentHandlerException {

    WebTarget target = this.client.target(this.baseUrl);
    target = target.queryParam("verbose", verboseErrorsEnabled);
    target = target.queryParam(CONFIG_NAME_QUERY_PARAM, configName);

    Invocation.Builder invocationBuilder = target.request();
    // The trace ID is copied from the calling thread's MDC, so it must be set on that thread
    // before the call.
    invocationBuilder.header("X-B3-TraceId", MDC.get("X-B3-TraceId"));

    Response response = invocationBuilder.get();

    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }
    return readConnectivityTestingResponse(response);
  }

  private ConnectivityTestingResponse readConnectivityTestingResponse(final Response response)
    throws ToolingAgentHandlerException {
    // Evaluate the status code of the response
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }
    // Convert the response
    return new ConnectivityTestingResponseSerializer().deserialize(response.readEntity(String.class));
  }
}
