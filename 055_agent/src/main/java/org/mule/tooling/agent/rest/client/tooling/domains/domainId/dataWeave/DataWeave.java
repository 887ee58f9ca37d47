/*
 * Roots the DataWeave sub-path at the parent URL plus "/dataweave" and builds the Execute resource
 * from it, so execution requests go to that URL plus "/execute" through the same client.
 */
package org.mule.tooling.agent.rest.client.tooling.domains.domainId.dataWeave;

import javax.ws.rs.client.Client;

import org.mule.tooling.agent.rest.client.tooling.domains.domainId.dataWeave.execute.Execute;

/**
 * <p>
 * Expose DataWeave capabilities
 */
public class DataWeave {

  private String baseUrl;
  private Client client;
  public final Execute execute;

  public DataWeave(String baseUrl, Client client) {
    this.baseUrl = baseUrl + "/dataweave";
    this.client = client;
    this.execute = new Execute(this.getBaseUri(), this.getClient());
  }

  private Client getClient() {
    return client;
  }


  private String getBaseUri() {
    return baseUrl;
  }


}
