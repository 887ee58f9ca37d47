/*
 * Builds the tooling API's four entry points from one base URL and one JAX-RS client, and each
 * entry point receives that same URL and the same client instance.
 */
package org.mule.tooling.agent.rest.client.tooling;

import javax.ws.rs.client.Client;

import org.mule.tooling.agent.rest.client.tooling.applications.Applications;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.Components;
import org.mule.tooling.agent.rest.client.tooling.domains.Domains;
import org.mule.tooling.agent.rest.client.tooling.sessions.DeclarationSessions;

/**
 * Root of the agent's tooling API.
 */
public class Tooling {

  private final String baseUrl;
  private final Client client;
  public final Applications applications;
  public final Domains domains;
  public final Components components;
  public final DeclarationSessions sessions;

  /**
   * Both fields are assigned before the resources are built, because each builder reads them
   * through the private getters.
   */
  public Tooling(String baseUrl, Client client) {
    this.baseUrl = baseUrl;
    this.client = client;
    this.applications = new Applications(getBaseUri(), getClient());
    this.domains = new Domains(getBaseUri(), getClient());
    this.components = new Components(getBaseUri(), getClient());
    this.sessions = new DeclarationSessions(getBaseUri(), getClient());
  }

  private String getBaseUri() {
    return baseUrl;
  }

  private Client getClient() {
    return client;
  }

  /**
   * Closes the client that every entry point here shares, so after this none of them, nor anything
   * built from them, can send requests.
   */
  public void dispose() {
    client.close();
  }
}
