/*
 * Addresses a deployed application by name: the name is resolved onto the parent URL, and the
 * message history resource is built below that URL with the same client.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationName;

import javax.ws.rs.client.Client;

import org.mule.tooling.agent.rest.client.UriUtils;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory.MessageHistory;

/**
 * A deployed application identified by its name.
 */
public class ApplicationName {

  private final String baseUrl;
  private final Client client;
  public final MessageHistory messageHistory;

  public ApplicationName(String baseUrl, Client client, String applicationName) {
    // Must be set before messageHistory is built, because the builder reads it through getBaseUri.
    this.baseUrl = UriUtils.resolveUri(baseUrl, applicationName);
    this.client = client;
    this.messageHistory = new MessageHistory(getBaseUri(), getClient());
  }

  private Client getClient() {
    return client;
  }

  private String getBaseUri() {
    return baseUrl;
  }
}
