/*
 * Resolves component metadata types. A ComponentElementDeclaration is serialized and sent in a PUT
 * to the parent URL plus "/component/metadata", with the ignoreCache and verbose flags and the MDC
 * trace header, and the 2xx body is decoded into a MetadataResult of
 * ComponentMetadataTypesDescriptor. It also exposes a Keys resource rooted at the same metadata
 * URL, sharing the client and serializer.
 */
package org.mule.tooling.agent.rest.client.tooling.sessions;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.extension.api.persistence.metadata.ComponentMetadataTypesDescriptorResultJsonSerializer;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.api.serialization.Serializer;
import org.slf4j.MDC;

public class Metadata {

  private static final String IGNORE_CACHE_QUERY_PARAM = "ignoreCache";

  private String baseUrl;
  private Client client;
  public Keys keys;
  private Serializer serializer;

  public Metadata(String baseUrl, Client client, Serializer serializer) {
    this.baseUrl = baseUrl + "/component/metadata";
    this.client = client;
    // This must run after baseUrl is assigned; it takes the serializer from the constructor
    // argument, so the field assignment that follows does not affect it.
    this.keys = new Keys(this.baseUrl, client, serializer);
    this.serializer = serializer;
  }

  public MetadataResult<ComponentMetadataTypesDescriptor> put(ComponentElementDeclaration componentElementDeclaration,
                                                              boolean ignoreCache,
                                                              boolean verboseErrorsEnabled) {

    WebTarget target = this.client.target(this.baseUrl);
    target = target.queryParam(IGNORE_CACHE_QUERY_PARAM, ignoreCache);
    target = target.queryParam("verbose", verboseErrorsEnabled);

    Invocation.Builder invocationBuilder = target.request();
    invocationBuilder.header("X-B3-TraceId", MDC.get("X-B3-TraceId"));
    Response response =
        invocationBuilder.put(Entity.entity(this.serializer.serialize(componentElementDeclaration), MediaType.APPLICATION_JSON_TYPE));

    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
      throw ToolingAgentHandlerException.newToolingAgentHandlerException(response);
    }

    return (((new ComponentMetadataTypesDescriptorResultJsonSerializer(false, true)).deserialize(response.readEntity(String.class))));
  }

}
