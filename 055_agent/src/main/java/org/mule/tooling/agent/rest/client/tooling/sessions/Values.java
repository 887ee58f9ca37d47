/*
 * Resolves values by PUTting a serialized ValuesRequest to the parent URL plus "/values", with the
 * verbose flag and the MDC trace ID header, then decoding the JSON body with
 * ValueResultJsonSerializer into a ValueResult.
 */
package org.mule.tooling.agent.rest.client.tooling.sessions;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.extension.api.persistence.value.ValueResultJsonSerializer;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.api.request.values.ValuesRequest;
import org.mule.tooling.api.serialization.Serializer;
import org.slf4j.MDC;

public class Values {

  private String baseUrl;
  private Client client;
  private Serializer serializer;

  public Values(String baseUrl, Client client, Serializer serializer) {
    this.baseUrl = baseUrl + "/values";
    this.client = client;
    this.serializer = serializer;
  }

  /**
   * A 2xx status is required; any other family, including redirects, becomes a
   * ToolingAgentHandlerException built from the response.
   */
  public ValueResult put(ValuesRequest valuesRequest, boolean verboseErrorsEnabled) {

    WebTarget target = this.client.target(this.baseUrl);
    target = target.queryParam("verbose", verboseErrorsEnabled);

    Invocation.Builder invocationBuilder = target.request();
    // The trace ID is read from the calling thread's MDC at call time, so it follows whatever
    // context that thread holds then.
    invocationBuilder.header("X-B3-TraceId", MDC.get("X-B3-TraceId"));

    Response response = invocationBuilder.put(Entity.entity(this.serializer.serialize(valuesRequest),
                                                            MediaType.APPLICATION_JSON_TYPE));

    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    return new ValueResultJsonSerializer().deserialize(response.readEntity(String.class));
  }
}
