/*
 * Groups an application's DataWeave endpoints: it extends the base path with /dataweave and passes
 * that path and the shared client to the execute and validate endpoint objects. Both objects are
 * built once, in the constructor.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.dataweave;

import javax.ws.rs.client.Client;

import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.dataweave.execute.Execute;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.dataweave.validate.Validate;

public class DataWeave {

   private String baseUrl;
   private Client client;

   public final Execute execute;
   public final Validate validate;

   public DataWeave(String baseUrl, Client client) {
      this.baseUrl = baseUrl + "/dataweave";
      this.client = client;
      execute = new Execute(getBaseUri(), getClient());
      validate = new Validate(getBaseUri(), getClient());
   }

   private Client getClient() {
      return client;
   }

   private String getBaseUri() {
      return baseUrl;
   }
}
