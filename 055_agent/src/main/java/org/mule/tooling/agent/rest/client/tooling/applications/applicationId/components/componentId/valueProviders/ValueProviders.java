/*
 * Fetches the values of a named value provider for one component over HTTP and turns the JSON
 * reply into a ValueResult. The constructor fixes the path prefix once. Each get call adds the
 * provider name, sends a JSON GET, and either throws on a non-2xx reply or deserializes the body.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.valueProviders;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.extension.api.persistence.value.ValueResultJsonSerializer;
import org.mule.tooling.agent.rest.client.exceptions.ToolingServiceAPIException;

public class ValueProviders {
   private final String baseUri;
   private final Client client;

   public ValueProviders(String baseUri, Client client) {
      // The trailing slash lets get append the name directly: a base of a/c1 with the name x gives
      // a/c1/valueProviders/x.
      this.baseUri = baseUri + "/valueProviders/";
      this.client = client;
   }

   private Client getClient() {
      return client;
   }

   private String getBaseUri() {
      return baseUri;
   }


   public ValueResult get(String valueProviderName, int readTimeout) throws ToolingServiceAPIException {
      WebTarget target = getClient().target(getBaseUri() + valueProviderName);
      Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);
      // Zero or a negative value keeps the client's own read timeout; a positive value, in
      // milliseconds, overrides it for this request only.
      if (readTimeout > 0) {
         invocationBuilder.property("jersey.config.client.readTimeout", readTimeout);
      }
      Response response = invocationBuilder.get();
      if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
         throw ToolingServiceAPIException.newToolingServiceAPIException(response);
      }
      return new ValueResultJsonSerializer().deserialize(response.readEntity(String.class));
   }
}
