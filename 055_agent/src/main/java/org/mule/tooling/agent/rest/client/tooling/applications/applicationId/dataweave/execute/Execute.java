/*
 * Sends a DataWeave preview request to the execute endpoint and returns the service's preview
 * response. The request object goes as a JSON body and the verbose flag goes in the query string.
 * A non-2xx status is thrown as a ToolingServiceAPIException instead of being returned as a
 * result.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.dataweave.execute;

import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.tooling.agent.rest.client.exceptions.ToolingServiceAPIException;

public class Execute {

   private String baseUrl;
   private Client client;

   public Execute(String baseUrl, Client client){
      this.baseUrl = baseUrl + "/execute";
      this.client = client;
   }

   private Client getClient() {
      return client;
   }

   private String getBaseUri() {
      return baseUrl;
   }

   public PreviewResponse post(PreviewRequest request, boolean verboseErrorsEnabled, int readTimeout) throws ToolingServiceAPIException {
      WebTarget target = getClient().target(getBaseUri());
      // queryParam returns a new target and leaves this one unchanged, so the result must be
      // reassigned or the verbose flag is lost.
      target = target.queryParam("verbose", verboseErrorsEnabled);
      Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);
      // A positive readTimeout, in milliseconds, overrides the client default for this call only.
      if (readTimeout > 0) {
         invocationBuilder.property("jersey.config.client.readTimeout", readTimeout);
      }
      Entity<PreviewRequest> post = Entity.entity(request, "application/json");
      Response response = invocationBuilder.post(post);
      if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
         throw ToolingServiceAPIException.newToolingServiceAPIException(response);
      }
      return response.readEntity(PreviewResponse.class);
   }

}
