/*
 * Fetches metadata keys for a component declaration. The declaration is serialized with the
 * injected serializer and sent as JSON in a PUT to the parent URL plus "/keys", with the
 * ignoreCache and verbose flags as query parameters and the MDC trace ID as a header. A 2xx body
 * is decoded by MetadataKeysResultJsonSerializer into a MetadataResult of keys; any other status
 * raises ToolingAgentHandlerException.
 */
package org.mule.tooling.agent.rest.client.tooling.sessions;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.extension.api.persistence.metadata.MetadataKeysResultJsonSerializer;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.api.serialization.Serializer;
import org.slf4j.MDC;

public class Keys {

  /**
   * Same parameter name that Metadata sends when it resolves types.
   */
  private static final String IGNORE_CACHE_QUERY_PARAM = "ignoreCache";

  private final String baseUrl;
  private Client client;
  private Serializer serializer;

  public Keys(String baseUrl, Client client, Serializer serializer) {
    this.baseUrl = baseUrl + "/keys";
    this.client = client;
    this.serializer = serializer;
  }

  public MetadataResult<MetadataKeysContainer> put(ComponentElementDeclaration componentElementDeclaration,
                                                   boolean ignoreCache,
                                                   boolean verboseErrorsEnabled) {

    WebTarget target = this.client.target(this.baseUrl);
    // For ignoreCache=true and verbose=false the target gains "?ignoreCache=true&verbose=false",
    // in the order the parameters are added.
    target = target.queryParam(IGNORE_CACHE_QUERY_PARAM, ignoreCache);
    target = target.queryParam("verbose", verboseErrorsEnabled);

    Invocation.Builder invocationBuilder = target.request();
    invocationBuilder.header("X-B3-TraceId", MDC.get("X-B3-TraceId"));
    Response response =
        invocationBuilder.put(Entity.entity(this.serializer.serialize(componentElementDeclaration), MediaType.APPLICATION_JSON_TYPE));

    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    return new MetadataKeysResultJsonSerializer().deserialize(response.readEntity(String.class));
  }
}
