package org.mule.tooling.agent.rest.client.tooling.domains.domainId.components;

import javax.ws.rs.client.Client;

import org.mule.tooling.agent.rest.client.tooling.domains.domainId.components.componentId.ComponentId;

/**
 * <p>
 * Components path
 */
public class Components {

  private String baseUrl;
  private Client client;

  /**
   * Appends "/components" to the domain URL. For example, "D" becomes "D/components".
   */
  public Components(String baseUrl, Client client) {
    this.baseUrl = baseUrl + "/components";
    this.client = client;
  }

  private Client getClient() {
    return client;
  }

  private String getBaseUri() {
    return baseUrl;
  }

  /**
   * @param componentId ID of the component
   * @return a new instance of ComponentId to allow path chaining
   */
  public final ComponentId componentId(String componentId) {
    // Each call returns a new ComponentId that shares this Client.
    return new ComponentId(this.getBaseUri(), this.getClient(), componentId);

  }

}
