/*
 * Requests sample data for a component by PUTting its serialized declaration to the parent URL
 * plus "/component/sampledata", with the verbose flag and the MDC trace ID header. A non-2xx
 * status raises ToolingAgentHandlerException; otherwise the JSON body is decoded into a
 * SampleDataMessageModelResult.
 */
package org.mule.tooling.agent.rest.client.tooling.sessions;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.api.serialization.Serializer;
import org.mule.tooling.api.serialization.SerializerFactory;
import org.slf4j.MDC;

public class SampleData {

  private String baseUrl;
  private Client client;
  private Serializer serializer;

  public SampleData(String baseUrl, Client client, Serializer serializer) {
    this.baseUrl = baseUrl + "/component/sampledata";
    this.client = client;
    this.serializer = serializer;
  }

  public SampleDataMessageModelResult put(ComponentElementDeclaration componentElementDeclaration,
                                          boolean verboseErrorsEnabled) {

    WebTarget target = this.client.target(this.baseUrl);
    target = target.queryParam("verbose", verboseErrorsEnabled);

    Invocation.Builder invocationBuilder = target.request();
    invocationBuilder.header("X-B3-TraceId", MDC.get("X-B3-TraceId"));
    Response response =
        invocationBuilder.put(Entity.entity(this.serializer.serialize(componentElementDeclaration), MediaType.APPLICATION_JSON_TYPE));

    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    // Decoding uses a JSON serializer obtained from SerializerFactory on each call, not the
    // injected one used for the request, and the cast narrows its result to
    // SampleDataMessageModelResult.
    return (SampleDataMessageModelResult) SerializerFactory.jsonSerializer().deserialize(response.readEntity(String.class),SampleDataMessageModelResult.class);
  }

}
