/*
 * Appends /components to the given URL and hands out a ComponentId for a given id, creating a new
 * one on each call with this client.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components;

import javax.ws.rs.client.Client;

import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.ComponentId;

/**
 * The components of a deployed application.
 */
public class Components {

  private final String baseUrl;
  private final Client client;

  public Components(String baseUrl, Client client) {
    // Plain concatenation: a base of /apps/a1 gives /apps/a1/components.
    this.baseUrl = baseUrl + "/components";
    this.client = client;
  }

  private Client getClient() {
    return client;
  }

  private String getBaseUri() {
    return baseUrl;
  }

  public final ComponentId componentId(String componentId) {
    return new ComponentId(getBaseUri(), getClient(), componentId);
  }
}
