/*
 * Resolves field values by PUTting a serialized FieldValuesRequest to the parent URL plus
 * "/fieldValues", with the verbose flag and the MDC trace header, then turning the JSON body into
 * a ValueResult. A non-2xx status becomes a ToolingAgentHandlerException instead of a result.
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
import org.mule.tooling.api.request.values.FieldValuesRequest;
import org.mule.tooling.api.serialization.Serializer;
import org.slf4j.MDC;

public class FieldValues {

  /**
   * All fields are final and set once, so one instance can be reused for many calls.
   */
  private final String baseUrl;
  private final Client client;
  private final Serializer serializer;

  public FieldValues(String baseUrl, Client client, Serializer serializer) {
    this.baseUrl = baseUrl + "/fieldValues";
    this.client = client;
    this.serializer = serializer;
  }

  public ValueResult put(FieldValuesRequest fieldValuesRequest, boolean verboseErrorsEnabled) {

    WebTarget target = this.client.target(this.baseUrl);
    target = target.queryParam("verbose", verboseErrorsEnabled);

    Invocation.Builder invocationBuilder = target.request();
    invocationBuilder.header("X-B3-TraceId", MDC.get("X-B3-TraceId"));

    Response response = invocationBuilder.put(Entity.entity(this.serializer.serialize(fieldValuesRequest),
                                                            MediaType.APPLICATION_JSON_TYPE));

    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    // Decoding uses ValueResultJsonSerializer, not the injected serializer, which only encodes the
    // request.
    return new ValueResultJsonSerializer().deserialize(response.readEntity(String.class));
  }
}
