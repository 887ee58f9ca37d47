/*
 * Posts a DataWeave script as plain text to the validate endpoint, with the verbose flag in the
 * query string. A 2xx reply has its JSON body read as a string and deserialized into a
 * ValidationResult. Any other status is thrown as a ToolingServiceAPIException.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.dataweave.validate;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.runtime.api.el.ValidationResult;
import org.mule.runtime.api.el.persistence.ValidationResultJsonSerializer;
import org.mule.tooling.agent.rest.client.exceptions.ToolingServiceAPIException;

public class Validate {

   private String baseUrl;
   private Client client;

   public Validate(String baseUrl, Client client){
      this.baseUrl = baseUrl + "/validate";
      this.client = client;
   }

   private Client getClient() {
      return client;
   }

   private String getBaseUri() {
      return baseUrl;
   }

   public ValidationResult post(String script, boolean verboseErrorsEnabled, int readTimeout) {
      WebTarget target = getClient().target(getBaseUri());
      target = target.queryParam("verbose", verboseErrorsEnabled);
      Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON_TYPE);
      if (readTimeout > 0) {
         invocationBuilder.property("jersey.config.client.readTimeout", readTimeout);
      }
      // The script is the raw request body, so no JSON quoting is applied, while the Accept type
      // set above stays JSON.
      Entity<String> post = Entity.entity(script, "text/plain");
      Response response = invocationBuilder.post(post);
      if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
         throw ToolingServiceAPIException.newToolingServiceAPIException(response);
      }
      // The body is read as a String and parsed by the runtime's serializer, not by the client's
      // entity mapping.
      return new ValidationResultJsonSerializer().deserialize(response.readEntity(String.class));
   }

}
